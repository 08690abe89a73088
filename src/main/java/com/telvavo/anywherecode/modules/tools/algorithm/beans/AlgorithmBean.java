/*
 * Read-only holder for one algorithm. It has private fields with getters only and no setters or
 * constructor, so the shown code never assigns them.
 */
package com.telvavo.anywherecode.modules.tools.algorithm.beans;

import java.util.ArrayList;

/**
 * An algorithm; content (Markdown) and codes come with the detail.
 */
public class AlgorithmBean {
    private int id;
    private String title;
    private String description;
    private String inputtime;
    private String content;
    private ArrayList<CodeBean> codes;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getInputtime() {
        return inputtime;
    }

    public String getContent() {
        return content;
    }

    /**
     * Returns the list itself, not a copy, so a caller's changes show in this bean.
     */
    public ArrayList<CodeBean> getCodes() {
        return codes;
    }
}
