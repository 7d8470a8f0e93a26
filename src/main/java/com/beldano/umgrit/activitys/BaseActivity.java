/*
 * Base for activities: on creation it passes this activity to ScreenUtils.getInstance and locks
 * the orientation to portrait.
 */
package com.beldano.umgrit.activitys;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.beldano.umgrit.utils.ScreenUtils;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取屏幕参数
        ScreenUtils.getInstance(this);
        //防止横竖屏切换
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
