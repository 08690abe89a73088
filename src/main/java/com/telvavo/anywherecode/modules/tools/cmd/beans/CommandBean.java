/*
 * Read-only holder for one command. It has private fields with getters only and no setters or
 * constructor, so the shown code never assigns them.
 */
package com.telvavo.anywherecode.modules.tools.cmd.beans;

/**
 * A command; content (Markdown) comes with the detail.
 */
public class CommandBean {
    private int id;
    private String title;
    private String description;
    private String inputtime;
    private String content;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returned unchanged; CommandAdapter puts it straight into the row's date text.
     */
    public String getInputtime() {
        return inputtime;
    }

    public String getContent() {
        return content;
    }
}
