package com.elvaza.im.observer;

/**
 * Callback that UMInitManager.notifyObserver calls with the boolean init result.
 */
public interface UMInitObserver {
    void onInitCallback(boolean status);
}
