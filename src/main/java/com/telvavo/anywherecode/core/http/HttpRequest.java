package com.telvavo.anywherecode.core.http;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Each instance calls Init on creation, and finalize calls Free only when http is nonzero.
 */
public class HttpRequest {


    public long http;
    private String mUrl;
    private ArrayList<String> mHead;
    private HttpRequestCallback mCallback;
    private native int Init();

    private native HttpResponse doRequest(String method, String url, LinkedHashMap<String, String> data,ArrayList<String> head);
    private native void Filename(String path);
    private native void Callback(boolean b);
    private native void Free();





    static {
        System.loadLibrary("anywherecode");
    }

    /**
     * The int returned by Init is ignored.
     */
    public HttpRequest() {
        Init();
    }


    public void finalize() {
        if (this.http != 0) {
            Free();
        }

    }


    public HttpRequestCallback callback() {
        return this.mCallback;
    }


    public HttpRequest setCallback(HttpRequestCallback callback) {
        mCallback = callback;
        return this;
    }


    public HttpRequest setUrl(String url) {
        mUrl = url;
        return this;
    }


    public HttpRequest setHead(ArrayList<String> head) {
        mHead = head;
        return this;
    }


    public HttpRequest save(String filename) {
        Filename(filename);
        return this;
    }


    /**
     * Does nothing without a callback; otherwise forwards the sizes unchanged.
     */
    public void onProgress(long downloadedSize, long contentSize) {
        if(this.mCallback != null){
            this.mCallback.onProgress(this,downloadedSize,contentSize);
        }
    }


    public HttpRequest progress(boolean b) {
        Callback(b);
        return this;
    }


    /**
     * The list is created on first use; duplicates are kept and sent in the order added.
     */
    public  HttpRequest addHead(String head){
        if(mHead == null){
            mHead = new ArrayList<>();
        }
        mHead.add(head);
        return this;
    }

    public String url(){
        return mUrl;
    }
    public ArrayList<String> head(){
        return mHead;
    }

    public HttpResponse get(){
        return get(null);
    }


    /**
     * Returns null when no URL is set, without touching native code.
     */
    public HttpResponse get(ArrayList<String> head){
        if(mUrl == null){
            return  null;
        }
        return exec("GET",mUrl,null,mHead);
    }


    /**
     * A null url returns null instead of calling doRequest.
     */
    public HttpResponse exec(String method, String url, LinkedHashMap<String,String> data,ArrayList<String> head){
        if(url == null){
            return null;
        }
        return  doRequest(method,url,data,head);
    }

    public HttpRequestCallback getCallback() {
        return this.mCallback;
    }

}
