// Stand-in for the Xiaomi MiPush SDK client (com.xiaomi.mipush.sdk.MiPushClient): registration id and alias.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.UUID;

public class MiPushClient {
    static String regId;
    static String alias;

    /**
     * Sets the id at once; real MiPush registers asynchronously, so getRegId starts null.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        regId = "mi-" + UUID.randomUUID();
    }

    public static String getRegId(Context context) {
        return regId;
    }

    public static void setAlias(Context context, String alias, String category) {
        MiPushClient.alias = alias;
    }

    public static void unsetAlias(Context context, String alias, String category) {
        if (alias != null && alias.equals(MiPushClient.alias)) {
            MiPushClient.alias = null;
        }
    }

    public static void unregisterPush(Context context) {
        regId = null;
    }
}
