/*
 * Holds a member's id, username, email and avatar. Username and email can be changed in place
 * through setters, while id and avatar are read-only.
 */
package com.telvavo.anywherecode.beans.user;

/**
 * A member's profile; avatar is an absolute URL.
 */
public class JBUserInfo {
    private int id;
    private String username;
    private String email;
    private String avatar;

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatar() {
        return avatar;
    }
}
