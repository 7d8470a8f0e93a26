package com.beldano.umgrit.web;

import android.webkit.JavascriptInterface;

import java.util.HashMap;

/**
 * 接口类
 */
public class UmWebInterface {

    /**
     * 通用接口
     */
    @JavascriptInterface
    public void event(HashMap<String,String> params) {

    }

}
