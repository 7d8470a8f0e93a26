package com.elvaza.im.observer;

/**
 * Callback that UMConnectManager.notifyObserver calls with each connection status string.
 */
public interface UMConnectObserver {
    void onConnectCallback(String status);
}
