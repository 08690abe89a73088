/*
 * Base for request listeners; every event method is a no-op, so subclasses override only the ones
 * they need.
 */
package com.telvavo.anywherecode.core.http;

public abstract class HttpRequestCallback {
    public  void onError(HttpRequest req, HttpResponse response){

    }
    public  void onSuccess(HttpRequest req, HttpResponse response){

    }
    public  void onComplete(HttpRequest req, HttpResponse response){

    }
    public void onProgress(HttpRequest req, long downloadedSize, long contentSize){

    }
}
