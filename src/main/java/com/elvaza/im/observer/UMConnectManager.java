/*
 * Holds a process-wide list of connection-status observers and passes each status string to them
 * in registration order. WebSocketClient calls notifyObserver from its main-thread handler.
 */
package com.elvaza.im.observer;

import java.util.ArrayList;
import java.util.List;

public class UMConnectManager {
    private List<UMConnectObserver> list = new ArrayList<>();

    /**
     * Created lazily by getInstance; the null check is repeated under the class lock so two first
     * callers cannot both create one.
     */
    private static UMConnectManager observerManager;
    private String currentStatus = "";

    public static UMConnectManager getInstance() {
        if (observerManager == null) {
            synchronized (UMConnectManager.class) {
                if (observerManager == null) {
                    observerManager = new UMConnectManager();
                }
            }
        }
        return observerManager;
    }

    public void addObserver(UMConnectObserver uiObserver) {
        // Duplicates are kept, so an observer added twice is called twice and needs two
        // removeObserver calls.
        list.add(uiObserver);
    }

    public void notifyObserver(String status) {
        currentStatus = status;
        // A copy is walked, so an observer may remove itself inside the callback.
        for (UMConnectObserver uiObserver : new ArrayList<>(list)) {
            uiObserver.onConnectCallback(status);
        }
    }

    public void removeObserver(UMConnectObserver uiObserver) {
        if (list.contains(uiObserver))
            list.remove(uiObserver);
    }

}
