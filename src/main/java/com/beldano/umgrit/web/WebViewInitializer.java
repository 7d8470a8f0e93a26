package com.beldano.umgrit.web;

import android.app.Activity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewInitializer {

    /**
     * Settings, clients and the page's JavaScript interface "umApp"; loadingView shows until the
     * first page is visible.
     */
    public static void initWebView(Activity activity, WebView webView, View loadingView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Pages that use localStorage need DOM storage.
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClientImpl(webView, loadingView));
        webView.setWebChromeClient(new WebChromeClientImpl(activity));
        // The page calls the bridge through the global umApp object, which needs JavaScript
        // enabled above.
        webView.addJavascriptInterface(WebInterfaceHelper.getWebInter(activity, webView), "umApp");
    }
}
