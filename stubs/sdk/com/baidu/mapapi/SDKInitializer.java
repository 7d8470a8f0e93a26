// Stand-in for the Baidu map SDK's com.baidu.mapapi.SDKInitializer: nothing to initialise here.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context ctx) {
    }

    /**
     * Ignored here; the SDK applies it to coordinates it takes and returns.
     */
    public static void setCoordType(CoordType type) {
    }
}
