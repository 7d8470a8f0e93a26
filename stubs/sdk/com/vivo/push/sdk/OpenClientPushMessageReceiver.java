// Stand-in for the vivo push SDK's message receiver base (com.vivo.push.sdk.OpenClientPushMessageReceiver).
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    /**
     * Does nothing here; the SDK dispatches messages to subclass callbacks.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
