/*
 * Carries one project's data as plain fields with getters and setters: id, name, path, hash, git
 * connection settings, git status, update time and a list of JBSite entries. It can be built empty
 * or copied field by field from a ProjectModel. Neither constructor fills sites, so getSites
 * returns null until setSites has been called.
 */
package com.telvavo.anywherecode.beans.project;

import com.telvavo.anywherecode.core.model.ProjectModel;

import java.util.ArrayList;

public class JBProject  {

    private int id; // 项目ID
    private String title; // 项目名称
    private String path; // 项目路径
    private String hash; // 项目唯一识别标签
    private String git_http_url;
    private String git_url;
    private String git_username;
    private String git_password;
    private String git_keys;
    private String git_email;
    private int git_status; // 当前项目git状态
    private int inputtime; // 最后更新时间

    /**
     * Left null by both constructors; only setSites fills it.
     */
    private ArrayList<JBSite> sites;

    /**
     * Leaves the ints at 0 and every reference, sites included, null until setters fill them.
     */
    public JBProject(){}

    /**
     * Some names differ from the model: title comes from item.name and inputtime from
     * item.datetime, while the rest copy same-named fields.
     */
    public JBProject(ProjectModel item){

        this.id=item.id ; // 项目ID
        this.title=item.name; // 项目名称
        this.path=item.path; // 项目路径
        this.hash=item.hash; // 项目唯一识别标签
        this.git_http_url=item.git_http_url;
        this.git_url=item.git_url;
        this.git_username=item.git_username ;
        this.git_password=item.git_password ;
        this.git_keys=item.git_keys ;
        this.git_email=item.git_email;
        this.git_status = item.git_status;  // 当前项目git状态
        this.inputtime = item.datetime;  // 最后更新时间
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getGit_http_url() {
        return git_http_url;
    }

    public void setGit_http_url(String git_http_url) {
        this.git_http_url = git_http_url;
    }

    public String getGit_url() {
        return git_url;
    }

    public void setGit_url(String git_url) {
        this.git_url = git_url;
    }

    public String getGit_username() {
        return git_username;
    }

    public void setGit_username(String git_username) {
        this.git_username = git_username;
    }

    public String getGit_password() {
        return git_password;
    }

    public void setGit_password(String git_password) {
        this.git_password = git_password;
    }

    public String getGit_keys() {
        return git_keys;
    }

    public void setGit_keys(String git_keys) {
        this.git_keys = git_keys;
    }

    public String getGit_email() {
        return git_email;
    }

    public void setGit_email(String git_email) {
        this.git_email = git_email;
    }

    public int getGit_status() {
        return git_status;
    }

    public void setGit_status(int git_status) {
        this.git_status = git_status;
    }

    public int getInputtime() {
        return inputtime;
    }

    public void setInputtime(int inputtime) {
        this.inputtime = inputtime;
    }

    /**
     * Returns the stored list itself, or null if setSites was never called.
     */
    public ArrayList<JBSite> getSites() {
        return sites;
    }

    /**
     * Stores the given list, not a copy, so later changes to it show through getSites.
     */
    public void setSites(ArrayList<JBSite> sites) {
        this.sites = sites;
    }

}
