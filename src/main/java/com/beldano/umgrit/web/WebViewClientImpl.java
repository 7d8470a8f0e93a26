/*
 * Keeps navigation inside the WebView, hides it behind a loading view until the first page shows,
 * and replaces failed loads with a bundled error page. shouldOverrideUrlLoading sends tel: links
 * to the dialer and reloads other URLs with a Referer header. first is static, so the loading view
 * only covers the first page shown in the process, across all instances.
 */
package com.beldano.umgrit.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beldano.umgrit.CustomApplication;
import com.beldano.umgrit.config.HostConfig;

import java.util.HashMap;
import java.util.Map;

public class WebViewClientImpl extends WebViewClient {

    /**
     * Static, so once any instance clears it, later instances never show their loading view.
     */
    private static boolean first = true;

    private WebView mWebView;
    private View spinner;

    public WebViewClientImpl(WebView web, View loading) {
        this.mWebView = web;
        this.spinner = loading;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Log.w("LOAD_URL", "SSL Error" + error.toString());
        // Cancelling stops the load, so pages with certificate errors are not shown.
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.v("LOAD_URL", "url = " + url + " old:" + view.getUrl());
        Map<String, String> headers = new HashMap<>();
        // Returning true means this method handled the URL; returning false lets the WebView load
        // it itself, here without the added Referer header.
        headers.put("Referer", view.getUrl());

        if (url.startsWith("tel:")) {
            callPhone(CustomApplication.getContext(),url);
            return true;
        }

        // URLs containing "/file/" go back to the WebView; all others are reloaded through loadUrl
        // with the Referer header.
        if (url.contains("/file/")) {
            return false;
        }
        else {
            mWebView.loadUrl(url,headers);
        }

        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.v("LOAD_URL", "onPageStarted = " + url);
        if (first && spinner != null) {
            spinner.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        Log.v("LOAD_URL", "onPageFinished = " + url);
        if (first && spinner != null) {
            first = false;
            spinner.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
        }

        super.onPageFinished(view, url);

        Log.v("LOAD_URL", "onPageFinished = and do fack click." + url);

        // After every page finish, a down and up event at (-1, -1) is sent to the WebView; both
        // are recycled once dispatched.
        MotionEvent eDown = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, -1, -1, 0);
        view.dispatchTouchEvent(eDown);
        MotionEvent eUp = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, -1, -1, 0);
        view.dispatchTouchEvent(eUp);
        eDown.recycle();
        eUp.recycle();

    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        Log.v("LOAD_URL", "onPageCommitVisible = " + url);
        // Whichever of this and onPageFinished runs first hides the loading view; the other then
        // sees first as false.
        if (first && spinner != null) {
            first = false;
            spinner.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
        }
        super.onPageCommitVisible(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Returns early if the current page is already the error page, so a failing error page
        // does not reload itself again and again.
        if (mWebView.getUrl() != null && mWebView.getUrl().indexOf("android_asset/error.html") > 0) {
            return;
        }
        // One specific host gets a fixed home link; any other host passes its encoded host as the
        // home parameter, alongside the encoded failing URL.
        if (HostConfig.getHost().equals("https://app.portal.example/m")) {
            mWebView.loadUrl("file:///android_asset/error.html?url=" + Uri.encode(view.getUrl()) + "&home=https://app.portal.example/selserver-reset.html");
        }
        else {
            mWebView.loadUrl("file:///android_asset/error.html?url=" + Uri.encode(view.getUrl()) + "&home=" + Uri.encode(HostConfig.getHost()));
        }

    }

    private void callPhone(Context context , String tel_number) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(tel_number));

        //从非Activity的上下文启动，需要 NEW_TASK
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ContextCompat.startActivity(context,intent,null);

    }
}
