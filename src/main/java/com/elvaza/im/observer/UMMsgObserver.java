package com.elvaza.im.observer;

import com.elvaza.im.bean.response.UMReceiveMessage;

/**
 * Callback that UMMsgManager.notifyObserver calls with each received message.
 */
public interface UMMsgObserver {
    void observerMessageData(UMReceiveMessage data);

}
