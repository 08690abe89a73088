/*
 * Static wrappers build an HttpRequest for a URL, attach a callback when one is given, and hand
 * the request to HttpClient to run; post also passes form fields.
 */
package com.telvavo.anywherecode.core.utils;

import com.telvavo.anywherecode.core.http.HttpClient;
import com.telvavo.anywherecode.core.http.HttpRequest;
import com.telvavo.anywherecode.core.http.HttpRequestCallback;

import java.util.LinkedHashMap;

public class HttpUtils{
    
    
    public static void get(String url,HttpRequestCallback callback){
        HttpRequest httpRequest = HttpClient.newClient(url);
        // A null callback is not set, so the request is run without one.
        if(callback != null)httpRequest.setCallback(callback);
        HttpClient.exec(httpRequest);
    }
    
    public static void post(String url,LinkedHashMap<String, String> map,HttpRequestCallback callback){
        HttpRequest httpRequest = HttpClient.newClient(url);
        if(callback != null)httpRequest.setCallback(callback);
        // The LinkedHashMap keeps the fields in the order they were put.
        HttpClient.exec(httpRequest,map);
    }

}
