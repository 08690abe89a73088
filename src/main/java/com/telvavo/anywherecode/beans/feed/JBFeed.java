/*
 * Read-only holder of one feed entry: id, title, description, the inputtime string, thumb and url
 * strings, the author as a JBUserInfo, and content. Every field has only a getter. Here inputtime
 * is a string, unlike the int inputtime of JBSite.
 */
package com.telvavo.anywherecode.beans.feed;

import com.telvavo.anywherecode.beans.user.JBUserInfo;

/**
 * A feed item; content (Markdown) comes with the detail only.
 */
public class JBFeed {
    private int id;
    private String title;
    private String description;
    private String inputtime;
    private String thumb;
    private String url;
    private JBUserInfo user;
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

    public String getInputtime() {
        return inputtime;
    }

    public String getThumb() {
        return thumb;
    }

    public String getUrl() {
        return url;
    }

    public JBUserInfo getUser() {
        return user;
    }

    public String getContent() {
        return content;
    }
}
