/*
 * Carries an FTP site record under the server's field names. The FTPModel constructor maps name to
 * title, ip to host and datetime to inputtime, and passes the password through DesUtil.encrypt.
 * The object therefore holds only the encrypted form. The no-argument constructor leaves every
 * field at its default value, and project_id is the only field with a setter.
 */
package com.telvavo.anywherecode.beans.project;

import com.telvavo.anywherecode.core.model.FTPModel;
import com.telvavo.anywherecode.core.utils.DesUtil;

/**
 * An FTP site of a synced project. The password travels DES-encrypted (FTPStorage.save decrypts it).
 */
public class JBSite {
    private int id;
    private int project_id;
    private String title;
    private String host;
    private int port;
    private String username;
    private String password;
    private String path;
    private String settings;
    private int inputtime;

    public JBSite() {
    }

    public JBSite(FTPModel item) {
        this.id = item.id;
        this.project_id = item.project_id;
        this.title = item.name;
        this.host = item.ip;
        this.port = item.port;
        this.username = item.username;
        // getPassword returns this encrypted value, not the plain password the FTPModel held.
        this.password = DesUtil.encrypt(item.password, null);
        this.path = item.path;
        this.settings = item.settings;
        this.inputtime = item.datetime;
    }

    public int getProject_id() {
        return project_id;
    }

    public void setProject_id(int project_id) {
        this.project_id = project_id;
    }

    public String getTitle() {
        return title;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getPath() {
        return path;
    }

    public String getSettings() {
        return settings;
    }

    public int getInputtime() {
        return inputtime;
    }
}
