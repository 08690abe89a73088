package com.telvavo.anywherecode.beans;

/**
 * The server's reply envelope: error 0 on success, msg for the user, data the payload.
 */
public class JBResponse<T> {
    private int error;
    private String msg;
    private T data;

    public int getError() {
        return error;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
