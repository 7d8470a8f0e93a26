/*
 * Process-wide list of init observers; notifyObserver passes a boolean result to each of them in
 * registration order.
 */
package com.elvaza.im.observer;

import java.util.ArrayList;
import java.util.List;

public class UMInitManager {
    private List<UMInitObserver> list = new ArrayList<>();

    /**
     * Created lazily by getInstance, with the null check repeated under the class lock so
     * concurrent first calls share one instance.
     */
    private static UMInitManager observerManager;

    public static UMInitManager getInstance() {
        if (observerManager == null) {
            synchronized (UMInitManager.class) {
                if (observerManager == null) {
                    observerManager = new UMInitManager();
                }
            }
        }
        return observerManager;
    }

    public void addObserver(UMInitObserver uiObserver) {
        list.add(uiObserver);
    }

    public void notifyObserver(boolean status) {
        // A copy is walked, so an observer may remove itself inside its callback.
        for (UMInitObserver uiObserver : new ArrayList<>(list)) {
            uiObserver.onInitCallback(status);
        }
    }

    public void removeObserver(UMInitObserver uiObserver) {
        // remove drops only the first equal entry, so an observer registered twice stays in the
        // list once.
        if (list.contains(uiObserver))
            list.remove(uiObserver);
    }

}
