/*
 * Hosts the app's main web page in a ScrollWebView and connects it to native features. onCreate
 * shows the privacy dialog. Once the user agrees, now or earlier through the privacy_agreement
 * preference, initAll sets the status bar, wires the views, requests permissions on API 23 and
 * above before calling initData, sets the keyboard listener, refreshes the access token and checks
 * for a newer app version. initData loads the host page once, by sending message 0 to a
 * main-looper handler. onActivityResult routes file-chooser, map-location and scan results back
 * into the page. onBackPressed asks the page's localStorage whether it is on the index page, and
 * onDownloadStart hands web downloads to DownloadManager.
 */
package com.beldano.umgrit.activitys;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.beldano.umgrit.R;
import com.beldano.umgrit.bean.AppVerBean;
import com.beldano.umgrit.config.HostConfig;
import com.beldano.umgrit.config.TokenConfig;
import com.beldano.umgrit.ui.SoftKeyBoardListener;
import com.beldano.umgrit.ui.view.ScrollWebView;
import com.beldano.umgrit.utils.FileUtils;
import com.beldano.umgrit.utils.InfoDialogUtils;
import com.beldano.umgrit.utils.PermissionsUtils;
import com.beldano.umgrit.utils.PrefUtils;
import com.beldano.umgrit.utils.PrivateUtils;
import com.beldano.umgrit.utils.StatusBarTools;
import com.beldano.umgrit.utils.UserConfig;
import com.beldano.umgrit.utils.Version;
import com.beldano.umgrit.web.JsMethodCenter;
import com.beldano.umgrit.web.WebChromeClientImpl;
import com.beldano.umgrit.web.WebViewInitializer;
import com.beldano.umgrit.zxingscan.ScanHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.FalsifyHeader;
import com.elvaza.im.okhttp.client.CommonOkHttpClient;
import com.elvaza.im.okhttp.listener.DisposeDataHandle;
import com.elvaza.im.okhttp.listener.DisposeDataListener;
import com.elvaza.im.okhttp.request.CommonRequest;
import com.elvaza.im.okhttp.request.RequestParams;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MainActivity extends BaseActivity implements DownloadListener, ScrollWebView.OnScrollTopListener {
    static final String TAG = "MainActivity";
    private RelativeLayout rl_init;
    private ScrollWebView home_webView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Guards initData, so the page is loaded at most once per activity instance even if initData
     * is reached again.
     */
    private boolean inited = false;
    /**
     * Bound to the main looper, so message 0 sent from initData's worker thread loads the URL on
     * the UI thread, where WebView calls have to run.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg ){
            if (msg.what == 0) {
                Log.i("host",HostConfig.getHost());
                home_webView.loadUrl( HostConfig.getHost() );
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Builds the SHA-256 fingerprint of the first signing certificate as upper-case hex bytes
     * joined by colons; for example, bytes 0x0A and 0xFF give "0A:FF". It returns null when the
     * package or the algorithm cannot be found. onCreate uses it only for its log line.
     */
    public String getSignatures(AppCompatActivity activity) {
        Signature[] signs;
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            signs = packageInfo.signatures;
            // Only the first signature is used.
            Signature sig = signs[0];
            MessageDigest messageDigest = MessageDigest.getInstance("SHA256");
            messageDigest.update(sig.toByteArray());
            byte[] digest = messageDigest.digest();
            StringBuffer strbuff = new StringBuffer();
            for (byte b : digest) {
                // 0xFF & b turns the signed byte into 0–255, so -1 becomes "FF" rather than
                // "FFFFFFFF". A single-digit result gets a leading 0, as in "0A".
                String hexString = Integer.toHexString(0xFF & b).toUpperCase();
                if (hexString.length() == 1) {
                    strbuff.append("0");
                }
                strbuff.append(hexString);
                strbuff.append(":");
            }
            // Every byte appended a trailing colon, so the last character is cut off before
            // logging and returning.
            String fingerprint = strbuff.toString();
            Log.d(TAG, "SHA256:" + fingerprint.substring(0,fingerprint.length()-1) );
            return fingerprint.substring(0,fingerprint.length()-1) ;
        } catch (NoSuchAlgorithmException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Set by onActivityResult, so the next onRestart skips the re-login call when this activity
     * comes back from one it started.
     */
    private boolean isBackFromActivity = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        getSignatures(this);
        // When HostConfig reports screenshots as disabled, FLAG_SECURE keeps this window's content
        // out of screenshots and screen recordings.
        if (HostConfig.getAllowScreenShot().equals("disable")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        PrivateUtils.shared().showPrivateDialog(this, true, new PrivateUtils.IPrivateResultListener() {
            @Override
            public void onPrivateResult(boolean isAgress) {
                if (isAgress) {
                    initAll();
                }
            }
        });

        // Setup runs from the dialog callback when the user agrees there, and runs directly here
        // when agreement was stored earlier.
        if (PrefUtils.getBoolean("privacy_agreement",false)) {
            initAll();
        }
    }
    private void initAll() {
        // The status bar takes the user's chosen colour. The third argument is true only when that
        // colour equals UserConfig.defaultColor.
        StatusBarTools.setActivityStatus(this,UserConfig.getUserSelectedColor(), UserConfig.getUserSelectedColor() == UserConfig.defaultColor);

        initView();
        // On API 23 and above, the page loads only after the permission request returns, whatever
        // the results. Below that, permissions are granted at install time, so initData runs at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //初始化权限
            PermissionsUtils.getInstance().requestDefaultPermissions(this, new PermissionsUtils.RequestResult() {
                @Override
                public void onGetResult(int actionCode, String[] permissions, int[] results) {
                    initData();
                }
            });
        }
        else {
            initData();
        }
        setKeyBoardListener();
        TokenConfig.updateAccessToken();
        checkUpdate();
    }

    /**
     * Asks apiBase + "/appver/index.lua" with a=getversion and os=android for the latest version.
     * It shows the update dialog only when the reply's os is "android" and Version.compareTo rates
     * the server's ver above the installed versionName.
     */
    private void checkUpdate() {
        try {
            PackageInfo pkgInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            String url = HostConfig.apiBase() + "/appver/index.lua";
            RequestParams params = new RequestParams();
            params.urlParams.put("a","getversion");
            params.urlParams.put("os","android");
            CommonOkHttpClient.get(CommonRequest.createGetRequest(url, params),new DisposeDataHandle(new DisposeDataListener<AppVerBean>() {
                @Override
                public void onSuccess(AppVerBean res) {
                    if ("android".equals(res.os)) {
                        Version v1 = new Version(res.ver);
                        Version v2 = new Version(pkgInfo.versionName);
                        int value = v1.compareTo(v2);
                        if (value > 0) {
                            /**
                             * 需要升级
                             */
                            String strTemp = "版本号:" + res.ver + "<br>发布日期:" + res.date + "<br>更新说明: <br>" + res.desc.replace("\n","<br>");
                            // The message separates its lines with <br>, and the description's
                            // newlines are converted to <br> the same way. The agree button opens
                            // res.download with whatever app handles that URL, and either button
                            // closes the dialog.
                            InfoDialogUtils.shared().showDialog(MainActivity.this,false,InfoDialogUtils.shared().new Data("新版本",strTemp,"立即下载","以后再说"), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 去下载
                                    if (v == InfoDialogUtils.shared().agree) {
                                        Uri uri = Uri.parse(res.download);
                                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(it);
                                    }
                                    InfoDialogUtils.shared().Dismiss();
                                }
                            });
                        }
                    }
                }

                @Override
                public void onFailure(Object reasonObj) {
                    Log.e("checkUpdate onFailure", reasonObj.toString());
                }
            }, AppVerBean.class));
        } catch( Exception ex ) {

        }
    }
    private void setKeyBoardListener() {
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener(){
            @Override
            public void keyBoardShow(int height) {
                Log.i(TAG,"------------------------------>keyBoardShow: "+height );
            }
            @Override
            public void keyBoardHide(int height) {
                Log.i(TAG,"------------------------------>keyBoardHide" );
            }
        });
    }
    private void initView() {
        refreshLayout = findViewById(R.id.refresh_layout);
        rl_init = findViewById(R.id.rl_init);
        home_webView = findViewById(R.id.home_webView);
        if (home_webView != null) {
            WebViewInitializer.initWebView(this, home_webView, rl_init);
        }
        home_webView.setOnScrollTopListener(this);
        // The refresh listener ends the refresh at once without reloading anything. onPageTop
        // allows pulling only while the page is at its top.
        refreshLayout.setOnRefreshListener((RefreshLayout refreshlayout) -> {
            refreshlayout.finishRefresh();
        });
        refreshLayout.setRefreshHeader(new FalsifyHeader(this));
    }
    public void initData() {
        /**
         * 避免打开界面导致重复的加载网页
         */
        if (inited)
            return;
        inited = true;
        WebViewInitializer.initWebView(this,home_webView,rl_init);
        home_webView.setDownloadListener(this);
        /**
         * 通知主线程加载首页
         */
        new Thread(()->{
            try {
                handler.sendEmptyMessage(0);
            } catch ( Exception ex ){
                System.out.println("start elvaza error!");
                ex.printStackTrace();
            }
        }).start();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Marks that the next onRestart follows a returned result, so that restart will not repeat
        // the login call.
        isBackFromActivity = true;
        System.out.println("Main------------------------------------->onActivityResult");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, a null data intent is replaced with one carrying
            // FileUtils.getCurrentCapturePicture, so parseResult has a Uri to return. The callback
            // is then cleared, so a later result with this request code returns early at the null
            // check.
            if (requestCode == WebChromeClientImpl.REQUEST_SELECT_FILE) {
                if (null == WebChromeClientImpl.uploadMessage) {
                    return;
                }
                if (data == null) {
                    data = new Intent();
                    data.setData(FileUtils.getCurrentCapturePicture(this));
                }
                WebChromeClientImpl.uploadMessage.onReceiveValue( WebChromeClient.FileChooserParams.parseResult(resultCode, data) );
                WebChromeClientImpl.uploadMessage = null;
            }
        }
        else {
            if (requestCode == WebChromeClientImpl.FILECHOOSER_RESULTCODE) {
                if (null == WebChromeClientImpl.mUploadMessage) {
                    return;
                }
                // Below API 21 the old-style callback receives a single Uri, or null when the
                // result was not RESULT_OK or carried no data.
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                WebChromeClientImpl.mUploadMessage.onReceiveValue(result);
                WebChromeClientImpl.mUploadMessage = null;
            }
            else {
                // Below API 21, any request code other than FILECHOOSER_RESULTCODE shows this toast,
                // including the location and scan results handled below.
                Toast.makeText(getBaseContext(), "Failed to Upload Image", Toast.LENGTH_LONG).show();
            }
        }
        // The map request returns a picked location to the page, either as a group place or a single
        // place.
        if(requestCode == WebMapActivity.REQUEST_CODE_SEND && data != null) {
            // The picked location goes to reserveGroupPlace when the isGroup extra is true, and to
            // reservePlace otherwise; isGroup defaults to false.
            String location = data.getStringExtra("location");
            if(data.getBooleanExtra("isGroup",false)){
                JsMethodCenter.reserveGroupPlace(location);
            }else{
                JsMethodCenter.reservePlace(location);
            }
        }
        // 扫码结果
        if(data != null && requestCode == ScanHelper.REQUEST_CODE_SCAN) {
            // The scan result is parsed by the ZXing integrator, and its text content is passed to
            // ScanHelper to upload.
            IntentResult scanResult = IntentIntegrator.parseActivityResult(resultCode, data);
            String result = scanResult.getContents();
            ScanHelper.getInstance().uploadScanData(this, result);
        }

    }
    @Override
    public void onBackPressed() {
        // evaluateJavascript returns its result JSON-encoded, so a stored "index" arrives with its
        // quotes as "\"index\"". On that page, Back sends the task to the background instead of
        // finishing the activity; on any other page, the page is told to go back.
        home_webView.evaluateJavascript("window.localStorage.getItem('current_page');",
                (String value) -> {
                    if (value!=null && value.equals("\"index\"")) {
                        moveTaskToBack(true);
                    } else {
                        JsMethodCenter.goBack();
                    }
                });
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsUtils.getInstance().onCallBack(requestCode, permissions, grantResults);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Fetches the file at the URL through DownloadManager into umFiles under the public Download
        // folder, the only kind of path it accepts outside the app's own folders.
        String sdPath = Environment.getExternalStorageDirectory().getPath()+"/umFiles";
        File myDir = new File(sdPath);
        if(!myDir.exists()) {
            myDir.mkdirs();
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimetype);
        // guessFileName builds the name from the URL, the Content-Disposition header and the MIME
        // type, so a URL ending in report.pdf gives report.pdf.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "umFiles/" + URLUtil.guessFileName(url, contentDisposition, mimetype));
        // The system notification stays visible while the file downloads and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
    }

    @Override
    public void onPageTop(boolean isTop) {
        // Pulling to refresh is allowed only while the page is scrolled to its top; elsewhere, a
        // downward drag scrolls the page.
        refreshLayout.setEnableRefresh(isTop);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        System.out.println("Main----------------------------------->onRestart");
        // After a returned result, the flag is cleared and re-login is skipped. Any other restart,
        // such as coming back from another app, asks the page to log in again with
        // UserConfig.getUmid().
        if (isBackFromActivity) {
            isBackFromActivity = false;
            return;
        }
        if (home_webView != null) {
            JsMethodCenter.restartAppLogin(UserConfig.getUmid());
        }

    }
}
