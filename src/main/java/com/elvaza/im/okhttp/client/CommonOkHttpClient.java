/*
 * Sends a Request asynchronously on a shared OkHttp client and turns the reply into one callback
 * on the main thread. get and post both go to send, since the method is already in the Request.
 * send reads the body and decides success and the result object. deliver then posts the matching
 * listener call to the main looper.
 */
package com.elvaza.im.okhttp.client;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.elvaza.im.okhttp.listener.DisposeDataHandle;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs requests on OkHttp's threads and hands the parsed reply or the failure to the handle's
 * listener on the main thread.
 */
public class CommonOkHttpClient {

    /**
     * One client with 30-second connect, read and write timeouts serves every request.
     */
    private static final OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    public static void get(Request request, DisposeDataHandle handle) {
        send(request, handle);
    }

    public static void post(Request request, DisposeDataHandle handle) {
        send(request, handle);
    }

    private static void send(final Request request, final DisposeDataHandle handle) {
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(handle, false, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Object result;
                boolean ok = false;
                try {
                    // Read whole before the status check, so error replies keep their text in the
                    // failure message.
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        // Example: a 404 reply fails with an IOException reading "HTTP 404 <url>:
                        // <body>".
                        result = new IOException("HTTP " + response.code() + " " + request.url() + ": " + body);
                    } else if (handle.mClass == String.class) {
                        result = body;
                        ok = true;
                    } else {
                        // Gson returns null for an empty body, which becomes a failure; malformed
                        // JSON throws and is delivered as that exception.
                        result = new Gson().fromJson(body, handle.mClass);
                        ok = result != null;
                        if (!ok) {
                            result = new IOException("empty reply from " + request.url());
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including one while reading the body, becomes the failure
                    // reason.
                    result = e;
                } finally {
                    // Closed in every case.
                    response.close();
                }
                deliver(handle, ok, result);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static void deliver(final DisposeDataHandle handle, final boolean ok, final Object result) {
        // Each outcome, success or failure, reaches the listener on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    handle.mListener.onSuccess(result);
                } else {
                    handle.mListener.onFailure(result);
                }
            }
        });
    }
}
