/*
 * Pairs a file name and path with a project id and an int timestamp. It makes the record
 * Parcelable so Android can pass it between components.
 */
package com.telvavo.anywherecode.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FileHistoryModel implements Parcelable {
    public int id;
    public String filename;
    public String path;
    public int project_id;
    public int datetime;

    /**
     * The creator delegates to the parcel constructor, so reading follows the field order
     * documented there.
     */
    public static final Creator<FileHistoryModel> CREATOR = new Creator<FileHistoryModel>() {
        @Override
        public FileHistoryModel createFromParcel(Parcel in) {
            return new FileHistoryModel(in);
        }

        @Override
        public FileHistoryModel[] newArray(int size) {
            return new FileHistoryModel[size];
        }
    };

    public FileHistoryModel() {
    }

    /**
     * Fields are read in the order writeToParcel writes them: id, filename, path, project_id,
     * datetime. Both methods must change together.
     */
    public FileHistoryModel(Parcel in) {
        id = in.readInt();
        filename = in.readString();
        path = in.readString();
        project_id = in.readInt();
        datetime = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not used, so the output is the same whatever Android passes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(filename);
        dest.writeString(path);
        dest.writeInt(project_id);
        dest.writeInt(datetime);
    }

    /**
     * The id is left out of the printed text, so two records that differ only by id print the
     * same.
     */
    @Override
    public String toString() {
        return "FileHistoryModel{" +
                "filename=" + filename +
                ", path='" + path +
                ", project_id='" + project_id +
                ", datetime='" + datetime + '\'' +
                '}';
    }
}
