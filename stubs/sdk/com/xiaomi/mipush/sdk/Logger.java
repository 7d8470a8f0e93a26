// Stand-in for the Xiaomi MiPush SDK logger hook (com.xiaomi.mipush.sdk.Logger).
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    /**
     * Ignored here; the SDK sends its logs there.
     */
    public static void setLogger(Context context, LoggerInterface l) {
    }
}
