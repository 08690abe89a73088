/*
 * Plain holder for one entry's name, attribute text, int timestamp, size and type, with a toString
 * that prints every field.
 */
package com.telvavo.anywherecode.core.model;

public class FTPFileModel {
    public String name;
    public String attr;
    public int datetime;
    public long size;
    public int type;

    @Override
    public String toString() {
        return "FTPFileModel{" +
                "name='" + name + '\'' +
                ", attr='" + attr + '\'' +
                ", datetime=" + datetime +
                ", size=" + size +
                ", type=" + type +
                '}';
    }
}
