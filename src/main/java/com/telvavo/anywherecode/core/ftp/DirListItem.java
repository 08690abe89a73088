/*
 * Plain holder for one directory entry's name, size, datetime, permission text and type, whose
 * toString prints every field for logging.
 */
package com.telvavo.anywherecode.core.ftp;

public class DirListItem {
    public String name;
    public long size;
    public int datetime;
    public String permission;
    public int type;


    @Override
    public String toString() {
        return "DirListItem{" +
                "name='" + name + '\'' +
                ", size=" + size +
                ", datetime=" + datetime +
                ", permission='" + permission + '\'' +
                ", type=" + type +
                '}';
    }
}
