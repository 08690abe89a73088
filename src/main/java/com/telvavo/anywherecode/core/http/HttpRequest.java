/*
 * Builds and sends one HTTP request through HttpURLConnection. Callers set the URL, header lines,
 * an optional save path, a progress flag and a callback through chaining setters, then call get or
 * exec on their own thread or pass the object to HttpClient for a background run. doRequest does
 * all the I/O and turns an I/O failure into a response with status 0. Progress events reach the
 * callback while the body is read.
 */
package com.telvavo.anywherecode.core.http;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Each instance calls Init on creation, and finalize calls Free only when http is nonzero.
 * The transport is HttpURLConnection; http stays 0 as no native handle is held.
 */
public class HttpRequest {


    public long http;
    private String mUrl;
    /**
     * Header lines in "Name: value" form, split at the first colon when sent.
     */
    private ArrayList<String> mHead;
    private HttpRequestCallback mCallback;
    /**
     * Path that receives a 2xx body instead of memory; null keeps every body in memory.
     */
    private String mFilename;
    private boolean mProgress;

    private int Init() {
        return 0;
    }

    /**
     * Sends the request; a POST carries data as an x-www-form-urlencoded form. The response holds
     * the HTTP status (0 when the network fails), the status and header lines joined by CRLF, and
     * the body, which goes to the file set by setFilename instead when the status is 2xx.
     */
    private HttpResponse doRequest(String method, String url, LinkedHashMap<String, String> data,ArrayList<String> head) {
        HttpResponse response = new HttpResponse();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            if (head != null) {
                for (String line : head) {
                    int pos = line.indexOf(':');
                    // Lines with no name before the colon are skipped; "Accept: text/html" sends
                    // Accept with value text/html.
                    if (pos > 0) conn.addRequestProperty(line.substring(0, pos).trim(), line.substring(pos + 1).trim());
                }
            }
            if ("POST".equals(method)) {
                StringBuilder form = new StringBuilder();
                if (data != null) {
                    for (Map.Entry<String, String> e : data.entrySet()) {
                        if (form.length() > 0) form.append('&');
                        // Keys and values are URL-encoded and a null value becomes empty: {a="1
                        // 2", b=null} yields "a=1+2&b=".
                        form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                    }
                }
                byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Fixed-length mode sends a Content-Length equal to the encoded body size instead
                // of chunked encoding.
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = conn.getResponseCode();
            // Header field 0 is the status line, e.g. "HTTP/1.1 200 OK"; the loop appends "Key:
            // value" lines until a null field, and HttpResponse parses the joined text later.
            StringBuilder headers = new StringBuilder(conn.getHeaderField(0));
            for (int i = 1; conn.getHeaderField(i) != null; i++) {
                headers.append("\r\n").append(conn.getHeaderFieldKey(i)).append(": ").append(conn.getHeaderField(i));
            }
            // Only a 2xx body goes to the file, so an error page never overwrites it.
            boolean toFile = mFilename != null && code >= 200 && code < 300;
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // For 4xx and 5xx the body comes from the error stream, which may be null.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in != null) {
                // -1 when the server sent no Content-Length; passed through as the progress total.
                long total = conn.getContentLengthLong();
                long done = 0;
                byte[] chunk = new byte[8192];
                // try-with-resources closes the network stream and the file; closing the in-memory
                // buffer has no effect.
                try (InputStream input = in; OutputStream out = toFile ? new FileOutputStream(mFilename) : buffer) {
                    for (int n; (n = input.read(chunk)) != -1; ) {
                        out.write(chunk, 0, n);
                        done += n;
                        if (mProgress) onProgress(done, total);
                    }
                }
            }
            response.setErrorCode(code);
            response.setHead(headers.toString());
            // A body saved to file is left unset, so body() then returns an empty string.
            if (!toFile) response.setBody(buffer.toByteArray());
        } catch (IOException e) {
            // Head and body stay unset after a failure, and status() reports false.
            response.setErrorCode(0);
        } finally {
            if (conn != null) conn.disconnect();
        }
        return response;
    }

    private void setFilename(String path) {
        mFilename = path;
    }

    private void setProgress(boolean progress) {
        mProgress = progress;
    }

    private void Free() {
    }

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


    /**
     * The path is used only when the response status is 2xx.
     */
    public HttpRequest save(String filename) {
        setFilename(filename);
        return this;
    }


    public void onProgress(long downloadedSize, long contentSize) {
        if(this.mCallback != null){
            this.mCallback.onProgress(this,downloadedSize,contentSize);
        }
    }


    /**
     * When on, each read of up to 8 KiB reports bytes so far and the Content-Length to the
     * callback.
     */
    public HttpRequest progress(boolean progress) {
        setProgress(progress);
        return this;
    }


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
        return get(mHead);
    }


    /**
     * Runs on the calling thread; null when no URL is set.
     */
    public HttpResponse get(ArrayList<String> head){
        if(mUrl == null){
            return  null;
        }
        return exec("GET",mUrl,null,head);
    }


    /**
     * Null only for a null url; otherwise the response from doRequest.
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
