package com.beldano.umgrit.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldano.umgrit.R;
import com.beldano.umgrit.utils.StatusBarTools;
import com.beldano.umgrit.utils.StringUtils;
import com.beldano.umgrit.utils.UserConfig;

public class ScanDisplayActivity extends BaseActivity implements View.OnClickListener {
    private WebView webViewDisplay;
    private ProgressBar progressBar;
    private TextView tvScanContent;

    /**
     * Returning super's result, which is false for a plain WebViewClient, lets the WebView load
     * tapped links itself instead of handing them to another app.
     */
    private class MyClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The bar is hidden each time a page finishes, so a later navigation does not make it
            // visible again.
            progressBar.setVisibility(View.GONE);
        }
    }

    private class MyChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // loading进度条控制
            progressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_display);
        // The status bar takes the user's chosen colour; the last argument is true only when that
        // colour equals the default.
        StatusBarTools.setActivityStatus(this, UserConfig.getUserSelectedColor(), UserConfig.getUserSelectedColor() == UserConfig.defaultColor);
        initView();
        initData();
    }

    public void initView() {
        webViewDisplay = findViewById(R.id.webView_display);
        TextView tvTitle = findViewById(R.id.tv_title_center);
        tvTitle.setText("扫描结果");
        findViewById(R.id.tv_title_back).setOnClickListener(this);
        findViewById(R.id.tv_title_right).setVisibility(View.GONE);
        progressBar = findViewById(R.id.progressBar);
        tvScanContent = findViewById(R.id.tv_scan_content);
        // Selectable text lets the user copy non-URL scan content.
        tvScanContent.setTextIsSelectable(true);
        WebSettings webSettings = webViewDisplay.getSettings();
        // 设置缓存
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // 启用 JavaScript
        webSettings.setJavaScriptEnabled(true);
        // 启用 Storage 存储
        webSettings.setDomStorageEnabled(true);
        webViewDisplay.setWebViewClient(new MyClient());
        // 设置加载进度
        webViewDisplay.setWebChromeClient(new MyChromeClient());
    }

    public void initData() {
        Intent intent = getIntent();
        // A missing extra gives null here, and the result then depends on how isHttpUrl treats
        // null.
        String qrContent = intent.getStringExtra("qrContent");
        if (StringUtils.isHttpUrl(qrContent)) {
            // Exactly one of the WebView and the text view is made visible, chosen by the URL
            // test.
            progressBar.setVisibility(View.VISIBLE);
            webViewDisplay.setVisibility(View.VISIBLE);
            webViewDisplay.loadUrl(qrContent);
        } else {
            tvScanContent.setVisibility(View.VISIBLE);
            tvScanContent.setText(qrContent);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the title back button is handled, and it closes the screen.
        switch (id) {
            case R.id.tv_title_back:
                finish();
                break;
            default:
                break;
        }
    }
}
