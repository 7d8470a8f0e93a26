/*
 * Keeps one process-wide WebSocket connection to the host from ElvaZa.getHost() and bridges its
 * events to the app's observer managers. init builds the OkHttp client, opens the socket and
 * starts a heartbeat loop on the main looper. The listener stores the socket once it opens, turns
 * each text frame into a UMReceiveMessage for UMMsgManager, and reports open, closed and failed
 * states as strings to UMConnectManager. Observer callbacks are posted to the main-thread Handler,
 * so observers run on the main thread whatever OkHttp thread received the event.
 */
package com.elvaza.im.http.client;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.elvaza.im.app.ElvaZa;
import com.elvaza.im.bean.response.UMReceiveMessage;
import com.elvaza.im.bean_to_gson.response.ReceivedMessageData;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class WebSocketClient {

    /**
     * Null until onOpen runs; the heartbeat skips sending while it is null.
     */
    private WebSocket mSocket;
    private Request request;
    private OkHttpClient okHttpClient;
    private static final long HEART_BEAT_RATE = 2 * 1000;
    /**
     * Time of the last heartbeat send; starting at 0 makes the first check pass as soon as the
     * socket is open.
     */
    private long sendTime = 0L;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Ticks every HEART_BEAT_RATE ms (2000) on the main looper and reposts itself unconditionally,
     * so it keeps ticking while the socket is absent; a frame is sent only when at least 2000 ms
     * have passed since sendTime.
     */
    private Runnable heartBeatRunnable = new Runnable() {

        @Override
        public void run() {
            if (mSocket != null && System.currentTimeMillis() - sendTime >= HEART_BEAT_RATE) {
                String message = sendData();
                mSocket.send(message);
                sendTime = System.currentTimeMillis();
            }

            mHandler.postDelayed(this, HEART_BEAT_RATE);
        }
    };

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static WebSocketClient getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Init.
     */
    public void init() {
        okHttpClient = new OkHttpClient.Builder()
                .writeTimeout(5, TimeUnit.SECONDS)//设置写的超时时间
                .readTimeout(5, TimeUnit.SECONDS)//设置读取超时时间
                .connectTimeout(10, TimeUnit.SECONDS)
                .build();
        // Each call posts heartBeatRunnable again, so calling init twice leaves two repeating tick
        // chains.
        mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
        request = new Request.Builder().url("wss://" + ElvaZa.getHost() + "/websocket").build();
        okHttpClient.newWebSocket(request, createListener());
        okHttpClient.dispatcher().executorService().shutdown();
    }

    private WebSocketListener createListener() {
        return new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                super.onOpen(webSocket, response);//连接成功
                // The socket is stored here, not in init, because newWebSocket returns before the
                // handshake completes; until this runs, the heartbeat has no socket to send on.
                mSocket = webSocket;
                handleResult("连接成功");
                Log.v("UMCOREINPUT", "连接成功:");
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                super.onMessage(webSocket, text);
                Log.v("UMCOREINPUT", "text:" + text);
                ReceivedMessageData receivedMessageData = new Gson().fromJson(text, ReceivedMessageData.class);
                UMReceiveMessage data = new UMReceiveMessage();
                // Only msg is copied; the other parsed fields are dropped here.
                data.message = receivedMessageData.msg;
                // The message reaches observers on the main thread rather than on OkHttp's reader
                // thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ElvaZa.getUMMsgManager().notifyObserver(data);
                    }
                });

            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                Log.v("umtest", "byte:" + bytes.toString());
                super.onMessage(webSocket, bytes);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                super.onClosing(webSocket, code, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket, code, reason);
                // Closed and failed connections both reach observers as status strings, while
                // onClosing reports nothing.
                handleResult("连接出错");
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                super.onFailure(webSocket, t, response);
                handleResult("连接失败");
            }
        };
    }

    /**
     * Builds the heartbeat payload by serialising a one-entry map through buildRequestParams.
     */
    private String sendData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("", "");
        String params = buildRequestParams(map);
        Log.e("TAG", "sendData: " + params);

        return params;


    }

    /**
     * 构造请求数据
     *
     * @param params 请求参数，可以用Java Bean来表示
     * @return 返回json字符串
     */
    public static String buildRequestParams(Object params) {
        return new Gson().toJson(params);
    }


    /**
     * Handle result.
     */
    public void handleResult(final String status) {
        // Posting means observers receive each status on the main thread, in the order the events
        // were posted.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ElvaZa.getUMConnectManager().notifyObserver(status);
            }
        });

    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
     * initialisation makes it a single instance.
     */
    private static class Holder {
        private static final WebSocketClient INSTANCE = new WebSocketClient();
    }
}
