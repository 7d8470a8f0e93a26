/*
 * Colours an activity's status bar and picks light or dark status icons, doing nothing before
 * Lollipop.
 */
package com.beldano.umgrit.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarTools {

    /**
     * Paints the status bar in color; dark asks for dark icons (for a light color).
     */
    public static void setActivityStatus(Activity activity, int color, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // A colour from setStatusBarColor only shows when the window draws system bar backgrounds
        // and the status bar is not translucent.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        // Dark icons need Marshmallow; below it only the colour changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            // Only the light-status-bar bit is changed, so other visibility flags on the decor
            // survive.
            int flags = decor.getSystemUiVisibility();
            if (dark) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }
}
