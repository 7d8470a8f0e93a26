/*
 * Stores and reads the signed-in user's identifiers and the chosen theme color as named values
 * through WebPrefUtils, so they persist across launches. The string getters return an empty string
 * when a value was never saved or was cleared.
 */
package com.beldano.umgrit.utils;

import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

public class UserConfig {
    /** 默认主题色 */
    public static final int defaultColor = Color.parseColor("#EEEEEE"); // 默认色

    /** 用户UMID */
    private static final String UMID = "umid";
    /** 用户TOKEN */
    private static final String TOKEN = "token";
    /** 用户电话 */
    private static final String SPHONE = "sphone";

    /** 用户名称 */
    private static final String SUMNAME = "sumname";

    public static int getUserSelectedColor() {
        return WebPrefUtils.getInt("mainColor", defaultColor);
    }

    public static void saveUserSelectedColor(int color) {
        WebPrefUtils.setInt("mainColor", color);
    }

    /**
     * Keys are written in order. If the JSON lacks one, getString throws and the error is only
     * printed, so keys before it stay saved while later ones keep their old values.
     */
    public static void setUserData(JSONObject jsonObject){
        try {
            WebPrefUtils.setString(UMID, jsonObject.getString(UMID));
            WebPrefUtils.setString(TOKEN, jsonObject.getString(TOKEN));
            WebPrefUtils.setString(SPHONE, jsonObject.getString(SPHONE));
            WebPrefUtils.setString(SUMNAME, jsonObject.getString(SUMNAME));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String getUmid(){
        return WebPrefUtils.getString(UMID,"");
    }

    public static String getUserToken(){
        return WebPrefUtils.getString(TOKEN,"");
    }

    public static String getUserPhone(){
        return WebPrefUtils.getString(SPHONE,"");
    }

    public static String getUserName(){
        return WebPrefUtils.getString(SUMNAME,"");
    }

    /**
     * Only the id and token are blanked; phone and name remain.
     */
    public static void removeUserUmidAndToken(){
        WebPrefUtils.setString(UMID,"");
        WebPrefUtils.setString(TOKEN,"");
    }
}
