// Stand-in for the OPPO/Heytap push SDK (com.heytap.msp.push.HeytapPushManager); results come on the main thread.
package com.heytap.msp.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

public class HeytapPushManager {
    static String registerId;
    static ICallBackResultService callback;

    public static void init(Context context, boolean debug) {
    }

    /**
     * Key and secret are ignored and it always succeeds; Heytap's real register can fail.
     */
    public static void register(Context context, String appKey, String appSecret, final ICallBackResultService cb) {
        callback = cb;
        final String id = registerId = "op-" + UUID.randomUUID();
        new Handler(Looper.getMainLooper()).post(() -> cb.onRegister(0, id));
    }

    public static String getRegisterID() {
        return registerId;
    }

    public static void unRegister() {
        registerId = null;
        final ICallBackResultService cb = callback;
        if (cb != null) {
            new Handler(Looper.getMainLooper()).post(() -> cb.onUnRegister(0));
        }
    }
}
