/*
 * Holds one HTTP result: the status code, 0 after a network failure, the raw header text and the
 * body bytes. Readers get the body as UTF-8 text, raw bytes or a Gson-parsed object, and a header
 * map built on the first lookup.
 */
package com.telvavo.anywherecode.core.http;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class HttpResponse {
    private  String mHead;
    private byte[] mBody;
    private HashMap<String ,String> mHeadData;

    private int mErrorCode = 0;


    public HttpResponse(){

    }

    public void setErrorCode(int errorCode){
        mErrorCode = errorCode;
    }


    public void setHead(String head){
        mHead = head;
    }

    public void setBody(byte[] body){
        mBody = body;
    }

    public String head(){
        return  mHead;
    }

    /**
     * An unset body reads as an empty string.
     */
    public String body(){
        if(mBody == null){
            return "";
        }
        return new String(mBody, StandardCharsets.UTF_8);
    }


    /**
     * The flag only selects this overload; the stored bytes come back as they are, possibly null.
     */
    public byte[] body(boolean raw){
        return  mBody;
    }

    /**
     * Returns null when the body is not valid JSON for typeOfT, after logging the body.
     */
    public <T> T json(Type typeOfT){
        Gson gson = new Gson();
        try{
            return  gson.fromJson(body(),typeOfT);
        }catch (JsonSyntaxException e){
            Log.i("test",body());
            e.printStackTrace();
        }
        return  null;
    }



    /**
     * True only for 200 to 299, so the 0 of a failed request counts as failure.
     */
    public boolean status(){
        if (mErrorCode >= 200 && mErrorCode < 300){
            return true;
        }
        return false;
    }

    public int errorCode(){
        return  mErrorCode;
    }

    /**
     * Parses the headers on first use; the key must match the stored key exactly.
     */
    public String getHeadValue(String key){
        if(mHeadData == null){
            parse();
        }
        if(mHeadData.containsKey(key)){
            return mHeadData.get(key);
        }
        return  null;
    }

    public HashMap<String ,String> getHeadData(){
        if(mHeadData == null){
            parse();
        }
        return mHeadData;
    }

    /**
     * Splits each line at its first space: "HTTP/1.1 200 OK" gives key "HTTP/1.1" and value "200
     * OK"; header text with only a status line leaves the map empty.
     */
    private void parse(){
        mHeadData = new HashMap<>();
        String[] lines = mHead.split("\r\n");
        int len = lines.length;
        if(len > 1){
            for(int i = 0;i < len;i++ ) {
                int pos = lines[i].indexOf(" ");
                if (pos > -1) {
                    String key = lines[i].substring(0,pos);
                    String value = lines[i].substring(pos+1);
                    mHeadData.put(key,value);
                }
            }
        }

    }

}
