package com.beldano.umgrit.config;

import android.content.Context;

import com.beldano.umgrit.CustomApplication;
import com.beldano.umgrit.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the Baidu AI access token (OAuth client credentials) and keeps it for BaiduAIUtil.
 */
public class TokenConfig {
    public static volatile String accessToken = "";

    public static void updateAccessToken() {
        Context context = CustomApplication.getContext();
        String url = HostConfig.aipBase() + "/oauth/2.0/token?grant_type=client_credentials&client_id="
                + context.getString(R.string.BAIDU_API_KEY) + "&client_secret=" + context.getString(R.string.BAIDU_SECRET_KEY);
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    accessToken = new JSONObject(response.body().string()).getString("access_token");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
