/*
 * Requests an access token by GET, sending the API key and secret from resources as query
 * parameters, and stores the returned access_token in a static field that other classes read when
 * they build URLs. Until the first success, the token stays empty.
 */
package com.beldano.umgrit.config;

import android.content.Context;
import android.util.Log;

import com.beldano.umgrit.CustomApplication;
import com.beldano.umgrit.R;
import com.elvaza.im.okhttp.client.CommonOkHttpClient;
import com.elvaza.im.okhttp.listener.DisposeDataHandle;
import com.elvaza.im.okhttp.listener.DisposeDataListener;
import com.elvaza.im.okhttp.request.CommonRequest;
import com.elvaza.im.okhttp.request.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the Baidu AI access token (OAuth client credentials) and keeps it for BaiduAIUtil.
 */
public class TokenConfig {
    /**
     * volatile because the field is written in the HTTP callback and read on other threads.
     */
    public static volatile String accessToken = "";

    public static void updateAccessToken() {
        Context context = CustomApplication.getContext();
        RequestParams params = new RequestParams();
        params.urlParams.put("grant_type", "client_credentials");
        params.urlParams.put("client_id", context.getString(R.string.BAIDU_API_KEY));
        params.urlParams.put("client_secret", context.getString(R.string.BAIDU_SECRET_KEY));
        CommonOkHttpClient.get(CommonRequest.createGetRequest(HostConfig.aipBase() + "/oauth/2.0/token", params),
                new DisposeDataHandle(new DisposeDataListener<String>() {
                    @Override
                    public void onSuccess(String res) {
                        try {
                            // A reply without access_token throws JSONException, which is only
                            // logged, so the previous token stays in place.
                            accessToken = new JSONObject(res).getString("access_token");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        // The caller is not told of a failure, and the old token stays.
                        Log.e("TokenConfig", reasonObj.toString());
                    }
                }, String.class));
    }
}
