/*
 * Plain holder for one local file's path, name, extension, int timestamp, size and type;
 * LocalFileSorting compares these fields, and toString prints them all.
 */
package com.telvavo.anywherecode.core.model;

public class LocalFileModel {
    public String path;
    public String name;
    public String ext;
    public int datetime;
    public long size;
    public int type;

    @Override
    public String toString() {
        return "LocalFileModel{" +
                "path='" + path + '\'' +
                ", name='" + name + '\'' +
                ", ext='" + ext + '\'' +
                ", type=" + type +
                ", size=" + size +
                ", datetime=" + datetime +
                '}';
    }
}
