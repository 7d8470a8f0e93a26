/*
 * Process-wide list of message observers. WebSocketClient posts each received UMReceiveMessage
 * here on the main thread, and notifyObserver hands the same object to every registered observer
 * in order.
 */
package com.elvaza.im.observer;

import com.elvaza.im.bean.response.UMReceiveMessage;

import java.util.ArrayList;
import java.util.List;

public class UMMsgManager {
    private List<UMMsgObserver> list = new ArrayList<>();

    /**
     * Created lazily by getInstance, with the null check repeated under the class lock so
     * concurrent first calls share one instance.
     */
    private static UMMsgManager observerManager;

    public static UMMsgManager getInstance() {
        if (observerManager == null) {
            synchronized (UMMsgManager.class) {
                if (observerManager == null) {
                    observerManager = new UMMsgManager();
                }
            }
        }
        return observerManager;
    }

    public void addObserver(UMMsgObserver uiObserver) {
        // Duplicates are kept, so a twice-added observer receives each message twice.
        list.add(uiObserver);
    }

    public void notifyObserver(UMReceiveMessage message) {
        // A copy is walked, so an observer may remove itself within its callback.
        for (UMMsgObserver uiObserver : new ArrayList<>(list)) {
            uiObserver.observerMessageData(message);
        }
    }

    public void removeObserver(UMMsgObserver uiObserver) {
        if (list.contains(uiObserver))
            list.remove(uiObserver);
    }

}
