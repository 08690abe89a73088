/*
 * The constructor sets all three fields once, and they are only read afterwards. TypeAdapter uses
 * the icon int as a drawable resource id.
 */
package com.telvavo.anywherecode.modules.tools.cmd.beans;

/**
 * A command type, shown with its icon.
 */
public class TypeBean {
    private int id;
    private int icon;
    private String title;

    public TypeBean(int id, int icon, String title) {
        this.id = id;
        this.icon = icon;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
