/*
 * Shows the welcome layout and moves the wait for the server onto a background thread, so the main
 * thread stays free while the check runs; that same thread then starts MainActivity.
 */
package com.beldano.umgrit.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.beldano.umgrit.R;
import com.elvaza.im.app.ElvaZa;

/**
 * Splash screen that opens MainActivity once ElvaZa reports the server open.
 */
public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        /**
         * 加载主界面
         */
        new Thread(new Runnable() {
            // The empty loop re-reads the flag with no pause and no timeout, so MainActivity
            // starts only after the flag first reads true.
            @Override
            public void run() {
                while (!ElvaZa.getIsServerOpen()) ;
                //跳转
                startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
            }
        }).start();


    }
}
