/*
 * Describes one project: its name, local path, hash, Git remote settings and credentials, a status
 * code, a timestamp and its list of FTPModel entries. It is Parcelable, so the whole project,
 * connection list included, can be written to an Android Parcel and rebuilt from it.
 */
package com.telvavo.anywherecode.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ProjectModel implements Parcelable {
    public int id;
    public String name;
    public String path;
    public String hash;
    public String git_http_url;
    public String git_url;
    public String git_username;
    public String git_password;
    public String git_keys;
    public String git_email;
    public int git_status;
    public int datetime;
    /**
     * The no-argument constructor starts this as an empty list; writeToParcel calls toArray on it,
     * so it must not be null when the object is parcelled.
     */
    public ArrayList<FTPModel> ftps;

    public static final Creator<ProjectModel> CREATOR = new Creator<ProjectModel>() {
        @Override
        public ProjectModel createFromParcel(Parcel in) {
            return new ProjectModel(in);
        }

        @Override
        public ProjectModel[] newArray(int size) {
            return new ProjectModel[size];
        }
    };

    public ProjectModel() {
        ftps = new ArrayList<FTPModel>();
    }

    /**
     * Reads fields in the same order writeToParcel writes them; ftps comes last, and its entries
     * are rebuilt with FTPModel's class loader so Parcel can find that class's CREATOR.
     */
    public ProjectModel(Parcel in) {
        id = in.readInt();
        name = in.readString();
        path = in.readString();
        hash = in.readString();
        git_http_url = in.readString();
        git_url = in.readString();
        git_username = in.readString();
        git_password = in.readString();
        git_keys = in.readString();
        git_email = in.readString();
        git_status = in.readInt();
        datetime = in.readInt();
        ftps = in.readArrayList(FTPModel.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(hash);
        dest.writeString(git_http_url);
        dest.writeString(git_url);
        dest.writeString(git_username);
        dest.writeString(git_password);
        dest.writeString(git_keys);
        dest.writeString(git_email);
        dest.writeInt(git_status);
        dest.writeInt(datetime);
        // writeArray writes the element count and then each element, which readArrayList in the
        // parcel constructor reads back as an ArrayList; it must stay the final write to match
        // that read.
        dest.writeArray(ftps.toArray());
    }

    @Override
    public String toString() {
        return "ProjectModel{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", hash='" + hash + '\'' +
                ", git_http_url='" + git_http_url + '\'' +
                ", git_url='" + git_url + '\'' +
                ", git_username='" + git_username + '\'' +
                ", git_password='" + git_password + '\'' +
                ", git_keys='" + git_keys + '\'' +
                ", git_email='" + git_email + '\'' +
                ", git_status=" + git_status +
                ", datetime=" + datetime +
                ", ftps=" + ftps +
                '}';
    }
}
