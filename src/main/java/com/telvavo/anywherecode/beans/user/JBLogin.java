package com.telvavo.anywherecode.beans.user;

/**
 * The member that login or register answers with; auth is URL-safe.
 */
public class JBLogin {
    private int id;
    private String username;
    private String auth;

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getAuth() {
        return auth;
    }
}
