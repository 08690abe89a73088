/*
 * Holds the signed-in user's id, username and auth token in one lazily created static instance
 * shared across screens; login sets them, logout resets them to 0 and empty strings, and isLogin
 * treats any non-zero id as signed in.
 */
package com.telvavo.anywherecode.modules.user;

public class Authentication {

    private int id = 0;
    private String username = "";
    private String auth = "";

    private Authentication(){}
    public static Authentication mInstance = null;
    public static Authentication getInstance(){
        if (mInstance == null){
            mInstance = new Authentication();
        }
        return mInstance;
    }

    public boolean isLogin(){ return this.id != 0;}
    public void login(int id, String username, String auth){
        this.id = id;
        this.username = username;
        this.auth = auth;
    }
    public void logout(){
        this.id = 0;
        this.username = "";
        this.auth = "";
    }

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getAuth() {
        return auth;
    }

    /**
     * Adds the token only when signed in; the added part starts with '&', so the URI must already
     * carry a query, e.g. "/x?a=1" gives "/x?a=1&auth=" plus the token.
     */
    public static String makeApi(String uri){
        Authentication authentication = Authentication.getInstance();
        if (authentication.isLogin()){
            uri += "&auth="+authentication.getAuth();
        }
        return uri;
    }
}
