/*
 * Static helpers that build POST requests through CommonRequest and hand them, with a result
 * handler, to CommonOkHttpClient. Most targets are formed from the UmServer base URL, which
 * SetUmServer replaces for all later calls. postUmApi and postJsonApi take a full URL instead.
 */
package com.elvaza.im.http.request;

import com.google.gson.Gson;
import com.elvaza.im.okhttp.client.CommonOkHttpClient;
import com.elvaza.im.okhttp.listener.DisposeDataHandle;
import com.elvaza.im.okhttp.request.CommonRequest;
import com.elvaza.im.okhttp.request.RequestParams;

public class RequestCenter {


    public static void SetUmServer(String umServer) {
        RequestCenter.UmServer = umServer;
    }

    public static String GetUmServer() {
        return RequestCenter.UmServer;
    }

    /**
     * Read on each call, so after SetUmServer(S), postJson("login", ...) posts to S + "/login".
     */
    private static String UmServer = "https://api.chat-service.example";

    public static void visitRoute(String url, RequestParams mParams, DisposeDataHandle handle) {
        String visitUrl = UmServer + "/route.lua";
        // This overload passes url as the second argument of the three-argument createPostRequest,
        // the same slot postJson fills with its JSON string.
        CommonOkHttpClient.post(CommonRequest.createPostRequest(visitUrl,url, mParams), handle);
    }

    public static void visitRoute(RequestParams mParams, DisposeDataHandle handle) {
        String visitUrl = UmServer + "/route.lua";
        CommonOkHttpClient.post(CommonRequest.createPostRequest(visitUrl, mParams), handle);
    }

    public static void postJson(String action,String jsonString,DisposeDataHandle handle){
        String visitUrl = UmServer + "/"+action;
        // An empty RequestParams is passed so the three-argument overload can be used.
        RequestParams params = new RequestParams();
        CommonOkHttpClient.post(CommonRequest.createPostRequest(visitUrl,jsonString,params), handle);
    }


    /**
     * Object is serialised to JSON and sent as the "data" form field; null params get a fresh
     * one.
     */
    public static void postUmApi(String url,Object packstr, RequestParams params, DisposeDataHandle handleCallback){
        String json = new Gson().toJson(packstr);
        if(params==null)
            params = new RequestParams();
        params.put("data", json);
        CommonOkHttpClient.post(CommonRequest.createPostRequest(url, params), handleCallback);
    }

    public static void postJsonApi(String url,String json, RequestParams params, DisposeDataHandle handleCallback){
        // url is used as given, without the UmServer prefix.
        if(params==null)
            params = new RequestParams();
        CommonOkHttpClient.post(CommonRequest.createPostRequest(url,json, params), handleCallback);
    }
}
