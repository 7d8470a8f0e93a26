// Stand-in for the vivo push SDK client (com.vivo.push.PushClient); state changes come on the main thread.
package com.vivo.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushClient {
    static PushClient instance;
    String regId;

    public static PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    public void initialize() {
    }

    /**
     * Always reports state 0 with a random id; vivo's turnOnPush can report failure states.
     */
    public void turnOnPush(IPushActionListener listener) {
        regId = "vv-" + UUID.randomUUID();
        new Handler(Looper.getMainLooper()).post(() -> listener.onStateChanged(0));
    }

    public void turnOffPush(IPushActionListener listener) {
        regId = null;
        new Handler(Looper.getMainLooper()).post(() -> listener.onStateChanged(0));
    }

    public String getRegId() {
        return regId;
    }
}
