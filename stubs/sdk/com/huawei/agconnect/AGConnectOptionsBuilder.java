// Stand-in for Huawei AppGallery Connect's options builder (com.huawei.agconnect.AGConnectOptionsBuilder):
// reads assets/agconnect-services.json.
package com.huawei.agconnect;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

public class AGConnectOptionsBuilder {
    public AGConnectOptions build(Context context) {
        try (InputStream in = context.getAssets().open("agconnect-services.json")) {
            return new AGConnectOptions(new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
        } catch (Exception e) {
            return new AGConnectOptions(new JSONObject());
        }
    }
}
