package com.telvavo.anywherecode.beans;

/**
 * One entry of an icon grid: a drawable resource id, which is also its identity, and a title.
 */
public class IconBean {
    private int id;
    private String title;

    public IconBean(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
