/*
 * Saves and reads boolean, string and int values in one private SharedPreferences file, fetched
 * through the application context on every call. Writes use commit, so they run synchronously and
 * block the calling thread until they finish.
 */
package com.beldano.umgrit.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.beldano.umgrit.CustomApplication;

public class PrefUtils {
    /**
     * Every method opens this same file, so keys of all value types share one namespace.
     */
    private static String sh_name = "myConfig";

    /**
     * The default comes back when the key is absent, and reading a key that was stored with a
     * different type throws ClassCastException.
     */
    public static boolean getBoolean(String key, boolean defalut) {
        SharedPreferences sp = CustomApplication.getContext().getSharedPreferences(sh_name, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defalut);
    }

    public static void setBoolean(String key, boolean value) {
        SharedPreferences sp = CustomApplication.getContext().getSharedPreferences(sh_name, Context.MODE_PRIVATE);
        sp.edit().putBoolean(key, value).commit();
    }


    public static void setString(String key, String value) {
        SharedPreferences sp = CustomApplication.getContext().getSharedPreferences(sh_name, Context.MODE_PRIVATE);
        sp.edit().putString(key, value).commit();
    }

    public static String getString(String key, String defaultValue) {
        SharedPreferences sp = CustomApplication.getContext().getSharedPreferences(sh_name, Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }

    public static void setInt(String key, int value) {
        SharedPreferences sp = CustomApplication.getContext().getSharedPreferences(sh_name, Context.MODE_PRIVATE);
        sp.edit().putInt(key, value).commit();
    }

    public static int getInt(String key, int defaultValue) {
        SharedPreferences sp = CustomApplication.getContext().getSharedPreferences(sh_name, Context.MODE_PRIVATE);
        return sp.getInt(key, defaultValue);
    }
}
