/*
 * Runs an HttpRequest on a new thread and hands the response back through an Android Handler,
 * which calls the request's callback: onComplete first, then onSuccess for a 2xx status or onError
 * otherwise. exec without data issues a GET, and exec with data a form-encoded POST.
 */
package com.telvavo.anywherecode.core.http;

import android.os.Handler;
import android.os.Message;

import java.util.LinkedHashMap;

public class HttpClient {

    public enum Method{
        GET,POST,PUT,HEAD,DELETE
    }

    public static class RequestRunable implements Runnable {

        private Method mMethod;
        private HttpRequest mRequest;
        private LinkedHashMap<String,String> mData;

        /**
         * The no-argument Handler binds to the Looper of the thread that constructs this runnable,
         * so it must be built on a thread that has one, such as the main thread; callbacks then
         * run there.
         */
        private Handler mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // With no callback set, the response is simply dropped.
                HttpRequestCallback callback = mRequest.callback();
                if(callback != null){
                    HttpResponse response = (HttpResponse) msg.obj;
                    callback.onComplete(mRequest,response);
                    if(response.status()){
                        callback.onSuccess(mRequest,response);
                    }else{
                        callback.onError(mRequest,response);
                    }
                }

            }
        };




        public RequestRunable(Method method,HttpRequest request,LinkedHashMap<String,String> data){
            mMethod = method;
            mRequest = request;
            mData = data;

        }

        public RequestRunable(Method method,HttpRequest request){
            mMethod = method;
            mRequest = request;


        }

        @Override
        public void run() {
            String url = mRequest.url();
            // Any method other than POST is sent as GET.
            String method = mMethod == Method.POST ? "POST" : "GET";
            // Blocks this worker thread until the whole response has been read.
            HttpResponse response = mRequest.exec(method,url,mData,mRequest.head());
            Message msg = mHandler.obtainMessage();
            msg.obj = response;
            mHandler.sendMessage(msg);


        }



    }




    public  static HttpRequest newClient(String url) {
        HttpRequest request = new HttpRequest();
        request.setUrl(url);
        return request;
    }


    public static HttpRequest newClient(){
        HttpRequest request = new HttpRequest();
        return request;
    }


    /**
     * Returns the started thread so a caller can wait on it.
     */
    public static Thread exec(HttpRequest request){
        RequestRunable runable = new RequestRunable(Method.GET,request);
        Thread thread = new Thread(runable);
        thread.start();
        return thread;
    }


 public static Thread exec(HttpRequest request, LinkedHashMap<String, String> data){
        RequestRunable runable = new RequestRunable(Method.POST,request,data);
        Thread thread = new Thread(runable);
        thread.start();
        return thread;
    }


}
