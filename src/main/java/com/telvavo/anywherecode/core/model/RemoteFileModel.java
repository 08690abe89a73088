package com.telvavo.anywherecode.core.model;

/**
 * One remote file entry. RemoteFileSorting groups these by type, then orders them by name, size or
 * datetime.
 */
public class RemoteFileModel {
    public String name;
    public String permission;
    public int datetime;
    public int type;
    public long size;
    public String path;

    @Override
    public String toString() {
        return "RemoteFileModel{" +
                "name='" + name + '\'' +
                ", permission='" + permission + '\'' +
                ", datetime=" + datetime +
                ", type=" + type +
                ", size=" + size +
                ", path=" + path +
                '}';
    }
}
