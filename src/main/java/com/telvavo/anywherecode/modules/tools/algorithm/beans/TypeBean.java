package com.telvavo.anywherecode.modules.tools.algorithm.beans;

/**
 * An algorithm category with the number of its entries.
 */
public class TypeBean {
    private int id;
    private String title;
    private int total;
    private String thumb;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getTotal() {
        return total;
    }

    public String getThumb() {
        return thumb;
    }
}
