/*
 * Starts a ZXing scan and routes its decoded text to one of two screens. startScan launches the
 * scanner from an activity under REQUEST_CODE_SCAN. uploadScanData picks the screen from the
 * content alone and starts it from the given activity.
 */
package com.beldano.umgrit.zxingscan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.beldano.umgrit.activitys.ScanDisplayActivity;
import com.beldano.umgrit.activitys.ScanLoginActivity;
import com.google.zxing.integration.android.IntentIntegrator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动扫码（结果以请求码1002回到MainActivity），并按扫描内容打开扫码登录或结果页
 */
public class ScanHelper {
    public static final int REQUEST_CODE_SCAN = 1002;
    private static ScanHelper instance;

    /**
     * Synchronized, so concurrent first calls create one instance.
     */
    public static synchronized ScanHelper getInstance() {
        if (instance == null) {
            instance = new ScanHelper();
        }
        return instance;
    }

    public void startScan(Context context) {
        // The context must be an Activity; any other Context fails the cast with
        // ClassCastException.
        new IntentIntegrator((Activity) context).setRequestCode(REQUEST_CODE_SCAN).initiateScan();
    }

    /**
     * 登录码 {"type":"login","id":"..."} 打开扫码登录，其他内容打开结果页；取消扫描（null）不处理
     */
    public void uploadScanData(Activity activity, String content) {
        if (content == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject(content);
            // Valid JSON with any other type, or none, falls through to the result page; a missing
            // id is passed as an empty string.
            if ("login".equals(object.optString("type"))) {
                Intent intent = new Intent(activity, ScanLoginActivity.class);
                intent.putExtra("id", object.optString("id"));
                activity.startActivity(intent);
                return;
            }
        } catch (JSONException e) {
            // 不是JSON，按普通内容显示
        }
        // Reached for non-JSON text, JSON arrays and JSON objects that are not login codes; the
        // raw content is passed unchanged.
        Intent intent = new Intent(activity, ScanDisplayActivity.class);
        intent.putExtra("qrContent", content);
        activity.startActivity(intent);
    }
}
