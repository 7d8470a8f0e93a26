/*
 * Static entry point of the IM layer: holds the host, one account server and the connection flag,
 * and hands out the connection and message managers. configure runs once per process. It registers
 * a connection observer before starting the WebSocket client, so status changes from that start
 * are seen.
 */
package com.elvaza.im.app;

import android.content.Context;

import com.elvaza.im.http.client.WebSocketClient;
import com.elvaza.im.observer.UMConnectManager;
import com.elvaza.im.observer.UMConnectObserver;
import com.elvaza.im.observer.UMMsgManager;
import com.elvaza.im.server.UMAccountServer;

/**
 * Entry point of the IM core: init(context).withHost(host).configure() opens the socket once.
 */
public final class ElvaZa {

    private static final ElvaZa INSTANCE = new ElvaZa();
    private static final UMAccountServer ACCOUNT_SERVER = new UMAccountServer();
    private static String host;
    private static boolean configured;
    /**
     * Written on the main thread by the status observer, read by other threads.
     */
    private static volatile boolean isServerOpen;

    /**
     * The context is not used; every call returns the same instance.
     */
    public static ElvaZa init(Context context) {
        return INSTANCE;
    }

    public ElvaZa withHost(String host) {
        // Still written after configure has run, but a later host does not re-run configure.
        ElvaZa.host = host;
        return this;
    }

    public synchronized void configure() {
        // Later calls return at once; together with synchronized, two threads cannot both start
        // the client.
        if (configured) {
            return;
        }
        configured = true;
        getUMConnectManager().addObserver(new UMConnectObserver() {
            @Override
            public void onConnectCallback(String status) {
                // True only for the exact success status text; any other status, including a later
                // one, sets it false.
                isServerOpen = "连接成功".equals(status);
            }
        });
        WebSocketClient.getInstance().init();
    }

    public static String getHost() {
        return host;
    }

    public static boolean getIsServerOpen() {
        return isServerOpen;
    }

    public static UMConnectManager getUMConnectManager() {
        return UMConnectManager.getInstance();
    }

    public static UMMsgManager getUMMsgManager() {
        return UMMsgManager.getInstance();
    }

    public static UMAccountServer getUMAccountServer() {
        return ACCOUNT_SERVER;
    }
}
