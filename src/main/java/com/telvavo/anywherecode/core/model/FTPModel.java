/*
 * Carries one connection's host address, port, credentials, remote path and extra settings text,
 * tied to a project through project_id. It is Parcelable so Android can pass it between
 * components, and ProjectModel carries a list of them in its ftps field.
 */
package com.telvavo.anywherecode.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FTPModel implements Parcelable {
    public int id;
    public String name;
    public String ip;
    public String username;
    public String password;
    public String path;
    public int port;
    public int datetime;
    public String settings;
    public int project_id;

    public static final Creator<FTPModel> CREATOR = new Creator<FTPModel>() {
        @Override
        public FTPModel createFromParcel(Parcel in) {
            return new FTPModel(in);
        }

        @Override
        public FTPModel[] newArray(int size) {
            return new FTPModel[size];
        }
    };

    public FTPModel() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, with port between ip and
     * username rather than in declaration order; changing one method without the other shifts
     * every later value.
     */
    public FTPModel(Parcel in) {
        id = in.readInt();
        name = in.readString();
        ip = in.readString();
        port = in.readInt();
        username = in.readString();
        password = in.readString();
        path = in.readString();
        datetime = in.readInt();
        settings = in.readString();
        project_id = in.readInt();
    }

    /**
     * Zero means the parcel holds no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(ip);
        dest.writeInt(port);
        dest.writeString(username);
        dest.writeString(password);
        dest.writeString(path);
        dest.writeInt(datetime);
        dest.writeString(settings);
        dest.writeInt(project_id);
    }

    /**
     * Numeric fields print bare, string fields are wrapped in single quotes, and a null string
     * prints as null.
     */
    @Override
    public String toString() {
        return "FTPModel{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", ip='" + ip + '\'' +
                ", port=" + port +
                ", username='" + username + '\'' +
                ", password='" + password + '\'' +
                ", path='" + path + '\'' +
                ", datetime=" + datetime +
                ", settings='" + settings + '\'' +
                ", project_id=" + project_id +
                '}';
    }
}
