package com.beldano.umgrit.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * The screen's size in pixels against the 1080 x 1920 design size of the layouts' pixel values.
 */
public class ScreenUtils {

    /**
     * Scale is real size over design size: a 720-pixel-wide screen gives 720 / 1080 ≈ 0.667.
     */
    private static final float STANDARD_WIDTH = 1080f;
    private static final float STANDARD_HEIGHT = 1920f;

    private static ScreenUtils utils;

    private int displayWidth;
    private int displayHeight;

    private ScreenUtils(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // The app is portrait only: the shorter side is the width.
        displayWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        displayHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    public static ScreenUtils getInstance(Context context) {
        if (utils == null) {
            // Application context, so the singleton holds no activity; the first call fixes the
            // size for the app's lifetime.
            utils = new ScreenUtils(context.getApplicationContext());
        }
        return utils;
    }

    /**
     * Only after getInstance(Context) has run (BaseActivity does it).
     */
    public static ScreenUtils getInstance() {
        // Null until getInstance(Context) has run.
        return utils;
    }

    public float getHorizontalScaleValue() {
        return displayWidth / STANDARD_WIDTH;
    }

    public float getVerticalScaleValue() {
        return displayHeight / STANDARD_HEIGHT;
    }

    public int getWidth(int width) {
        // Truncated: 100 at 0.667 gives 66.
        return (int) (width * getHorizontalScaleValue());
    }

    public int getHeight(int height) {
        return (int) (height * getVerticalScaleValue());
    }
}
