/*
 * Turns a URL plus RequestParams into an OkHttp GET, form POST or JSON POST. builder adds every
 * header first, and each factory then sets the URL and body.
 */
package com.elvaza.im.okhttp.request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builds OkHttp requests from RequestParams; each carries the params' headers.
 */
public class CommonRequest {

    /**
     * Body type for the JSON overload; the string is encoded as UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static Request createGetRequest(String url, RequestParams params) {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
            urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder(params).url(urlBuilder.build()).get().build();
    }

    /**
     * Sends urlParams as a form body.
     */
    public static Request createPostRequest(String url, RequestParams params) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        return builder(params).url(url).post(body.build()).build();
    }

    /**
     * Sends the JSON string as the body; urlParams are not sent.
     */
    public static Request createPostRequest(String url, String json, RequestParams params) {
        return builder(params).url(url).post(RequestBody.create(JSON, json)).build();
    }

    private static Request.Builder builder(RequestParams params) {
        Request.Builder builder = new Request.Builder();
        // addHeader keeps earlier values, but the keys come from a map, so each name appears once.
        for (Map.Entry<String, String> entry : params.headers.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
        return builder;
    }
}
