/*
 * Holds one name and value string pair and makes it Parcelable, so Android can write it out and
 * rebuild it through CREATOR.
 */
package com.telvavo.anywherecode.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ConfigModel implements Parcelable {
    public String name;
    public String value;

    /**
     * Android uses this creator to rebuild instances from a parcel and to allocate typed arrays of
     * them.
     */
    public static final Creator<ConfigModel> CREATOR = new Creator<ConfigModel>() {
        @Override
        public ConfigModel createFromParcel(Parcel in) {
            return new ConfigModel(in);
        }

        @Override
        public ConfigModel[] newArray(int size) {
            return new ConfigModel[size];
        }
    };

    public ConfigModel() {
    }

    /**
     * Reads name then value, the same order writeToParcel writes them; a null string written there
     * comes back as null.
     */
    public ConfigModel(Parcel in) {
        name = in.readString();
        value = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }

    @Override
    public String toString() {
        return "ConfigModel{" +
                "name=" + name +
                ", value='" + value + '\'' +
                '}';
    }
}
