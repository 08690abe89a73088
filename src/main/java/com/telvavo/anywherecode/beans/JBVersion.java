/*
 * Read-only holder of a version record's title, version string, description and url; the class has
 * no setters, so its fields are only read through the getters.
 */
package com.telvavo.anywherecode.beans;

/**
 * A newer version of the app, from upgrade/check.
 */
public class JBVersion {
    private String title;
    private String version;
    private String description;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }
}
