/*
 * Plain field holder for a file entry's path, name, size, type and timestamp.
 */
package com.telvavo.anywherecode.core.model;

public class FileNodeModel {
    public String path;
    public String name;
    public long size;
    public int type;
    public int datetime;
}
