/*
 * Handles content shared into the app. When the action is a single or a multiple send and a MIME
 * type is present, it reads the shared stream extra: one Uri for a single send, a list for a
 * multiple send. It then starts MainActivity. Intents with any other action, or with no type,
 * start nothing.
 */
package com.beldano.umgrit.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.beldano.umgrit.R;

import java.util.ArrayList;

public class ShareReceiveActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_receive);
        performReceivedShare();
    }


    public void performReceivedShare(){
        Intent intent=getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // The type null check comes first because the branches below call startsWith on it.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if ("text/plain".equals(type)) {
            } else if ("audio/".equals(type)) {
            } else if (type.startsWith("image/")) {
            } else if (type.startsWith("video/")) {
            } else if (type.startsWith("*/")){
            }

            // The new intent carries no extras, so MainActivity receives none of the shared data.
            Intent intent1=new Intent(this,MainActivity.class);
            startActivity(intent1);

        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            ArrayList<Uri> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (type.startsWith("text/plain")) {
            } else if (type.startsWith("audio/")) {
            } else if (type.startsWith("image/")) {
            } else if (type.startsWith("video/")) {
            }else if (type.startsWith("*/")){
            }

            // As in the single-send branch, MainActivity is started with a bare intent.
            Intent intent2=new Intent(this,MainActivity.class);
            startActivity(intent2);
        }
    }

}
