// Stand-in for the Honor push SDK client (com.hihonor.push.sdk.HonorPushClient); results come on the main thread.
package com.hihonor.push.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class HonorPushClient {
    static HonorPushClient instance;
    String token;

    public static HonorPushClient getInstance() {
        if (instance == null) {
            instance = new HonorPushClient();
        }
        return instance;
    }

    /**
     * Always true here; Honor's SDK answers false on devices without Honor push support.
     */
    public boolean checkSupportHonorPush(Context context) {
        return true;
    }

    public void init(Context context, boolean autoInit) {
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        if (token == null) {
            token = "ho-" + UUID.randomUUID();
        }
        final String t = token;
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(t));
    }

    public void deletePushToken(HonorPushCallback<Void> callback) {
        token = null;
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(null));
    }
}
