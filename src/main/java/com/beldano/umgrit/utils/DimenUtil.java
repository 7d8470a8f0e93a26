/*
 * Reads the display width and height in pixels from the application context's display metrics, so
 * no view or activity is needed.
 */
package com.beldano.umgrit.utils;

import com.beldano.umgrit.CustomApplication;

/**
 * 尺寸工具
 */

public final class DimenUtil {

    // 屏幕宽度
    public static int getScreenWidth(){
        return CustomApplication.getContext().getResources().getDisplayMetrics().widthPixels ;
    }

    // 屏幕高度
    public static int getScreenHeight(){
        return CustomApplication.getContext().getResources().getDisplayMetrics().heightPixels;
    }
}
