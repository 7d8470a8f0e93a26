/*
 * Reads and writes single boolean, string and int values in one private SharedPreferences file
 * named webConfig, reached through the application context on each call. Setters use commit, which
 * writes to disk synchronously before returning; its success result is discarded.
 */
package com.beldano.umgrit.utils;

import android.content.Context;

import com.beldano.umgrit.CustomApplication;

public class WebPrefUtils {

    private final static String NAME="webConfig";

    public static boolean getBoolean(String key,boolean value){
        return CustomApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(key,value);
    }

    public static void setBoolean(String key,boolean value){
        CustomApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(key,value).commit();
    }

    public static void setString(String key,String data){
        CustomApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key,data).commit();
    }
    public static String getString(String key,String value){
        return CustomApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key,value);
    }

    public static void setInt(String key,int data){
        CustomApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putInt(key, data).commit();
    }
    /**
     * The default is returned when the key is absent; a key stored with another type throws
     * ClassCastException instead.
     */
    public static int getInt(String key,int def){
        return CustomApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE).getInt(key,def);
    }
}
