/*
 * Exercises MainActivity, the web-view host, through Robolectric. Tests cover privacy consent on
 * first start and what it unlocks, screenshot policy, update prompts and back handling. They also
 * cover the file chooser and camera capture, page permission requests, pull to refresh, load
 * errors, incoming shares and re-login after returning from another app. start() is the common
 * entry: it stores the consent flag, builds and resumes the activity, and, when consent is given,
 * waits for the first page load. The Renderer shadow is enabled only for the file chooser test.
 */
package com.beldano.umgrit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.beldano.umgrit.activitys.MainActivity;
import com.beldano.umgrit.activitys.ShareReceiveActivity;
import com.beldano.umgrit.config.HostConfig;
import com.beldano.umgrit.ui.view.ScrollWebView;
import com.beldano.umgrit.utils.PrefUtils;
import com.beldano.umgrit.utils.Version;
import com.beldano.umgrit.utils.WebPrefUtils;
import com.beldano.umgrit.web.WebInterfaceHelper;
import com.beldano.umgrit.web.WebViewClientImpl;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import stubs.host.StandIns;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    ActivityController<MainActivity> c;
    MainActivity a;
    ScrollWebView w;

    /** The renderer's answer to a file chooser result (Robolectric has no WebView provider). */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class Renderer {
        @Implementation
        public static Uri[] parseResult(int code, Intent data) {
            // Returns the single picked URI only for RESULT_OK with data holding a URI. A
            // cancelled pick, or a camera result with null data, yields null.
            return code == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[]{data.getData()} : null;
        }
    }

    @Before
    public void setUp() {
        StandIns.get().pointApp();
    }

    private void start(boolean agreed) {
        // Written before the activity is built, because the consent dialog is decided as the
        // activity starts.
        PrefUtils.setBoolean("privacy_agreement", agreed);
        c = Robolectric.buildActivity(MainActivity.class).setup();
        a = c.get();
        w = a.findViewById(R.id.home_webView);
        // Without consent no page is loaded, so there is nothing to wait for.
        if (agreed) assertTrue(StandIns.await(() -> url() != null, 5000));
    }

    private String url() {
        return shadowOf(w).getLastLoadedUrl();
    }

    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a dialog still showing counts; a dismissed one reads as null, which lets tests
        // assert that no dialog is up.
        return d != null && d.isShowing() ? d : null;
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        // Idling the main looper runs any work the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstStartAsksConsentThenStartsSdksAndLoadsHome() {
        // Resets static first-launch state and clears the WeChat API so the test can see consent
        // create it.
        ReflectionHelpers.setStaticField(WebViewClientImpl.class, "first", true);
        ReflectionHelpers.setStaticField(CustomApplication.class, "wxapi", null);
        start(false);
        Dialog d = dialog();
        Spanned text = (Spanned) ((TextView) d.findViewById(R.id.tv_content)).getText();
        // The consent text links to the privacy page on the configured host.
        assertEquals(HostConfig.getHost() + "/privacy.html", text.getSpans(0, text.length(), URLSpan.class)[0].getURL());
        assertNull(url());
        shadowOf(w).performSuccessfulPageLoadClientCallbacks();
        click(d, R.id.tv_agree);
        assertFalse(d.isShowing());
        assertTrue(PrefUtils.getBoolean("privacy_agreement", false));
        // Agreeing stores consent and starts the SDKs: the WeChat API now exists and the picture
        // cache folder has been made.
        assertNotNull(CustomApplication.getWxapi());
        assertTrue(new File(a.getCacheDir() + a.getString(R.string.pic_temp_path)).isDirectory());
        View loading = a.findViewById(R.id.rl_init);
        // The loading overlay is given five seconds to hide. The home URL is then loaded and the
        // page has the umApp JavaScript interface.
        assertTrue(StandIns.await(() -> loading.getVisibility() == View.GONE, 5000));
        assertEquals(HostConfig.getHost(), url());
        assertNotNull(shadowOf(w).getJavascriptInterface("umApp"));
    }

    @Test
    public void declineEndsAppWithoutConsent() {
        start(false);
        click(dialog(), R.id.tv_cancle);
        // Declining kills the process: the stored flag stays false and no page was ever loaded.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(PrefUtils.getBoolean("privacy_agreement", true));
        assertNull(url());
    }

    @Test
    public void laterStartShowsNoDialogAndAllowsScreenshots() {
        start(true);
        assertNull(dialog());
        assertEquals(HostConfig.getHost(), url());
        // FLAG_SECURE stays off without an allow_screenshot setting, so the window may be
        // captured.
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void pageActionShowsConsentAgainWithoutRestartingSdks() {
        start(true);
        new WebInterfaceHelper.WebInter().event("{\"type\":\"privacy_agreement\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared after the dialog opens: if agreeing again reinitialized the SDKs, the API would
        // be set again.
        ReflectionHelpers.setStaticField(CustomApplication.class, "wxapi", null);
        Dialog d = dialog();
        click(d, R.id.tv_agree);
        assertFalse(d.isShowing());
        assertNull(CustomApplication.getWxapi());
    }

    @Test
    public void screenshotsDisabledSecuresWindow() {
        PrefUtils.setString("allow_screenshot", "disable");
        start(true);
        // The value disable for allow_screenshot sets FLAG_SECURE on the window.
        assertNotEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void newerReleaseOffersDownloadOlderNone() {
        StandIns s = StandIns.get();
        String apk = s.base() + "/download/umgrit.apk";
        // Version order is numeric, so 1.10.0 ranks above 1.9.2 and 1.5.140 even though it sorts
        // lower as text.
        s.publishRelease("1.10.0", "2026-01-01", "修复\n改进", apk);
        try {
            start(true);
            assertTrue(StandIns.await(() -> dialog() != null, 10000));
            Dialog d = dialog();
            assertEquals("新版本", ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
            // Cancelling only dismisses the dialog; nothing is started.
            click(d, R.id.tv_cancle);
            assertFalse(d.isShowing());
            assertNull(shadowOf(a).getNextStartedActivity());
            // Each start(true) builds a new activity, which checks for releases again.
            start(true);
            assertTrue(StandIns.await(() -> dialog() != null, 10000));
            click(dialog(), R.id.tv_agree);
            Intent view = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(apk, view.getDataString());
            // An older release number such as 1.5.99 must not offer a download: three seconds pass
            // with no dialog.
            s.publishRelease("1.5.99", "2023-01-01", "旧", apk);
            start(true);
            assertFalse(StandIns.await(() -> dialog() != null, 3000));
        } finally {
            // Puts the published release back to 1.5.140 so other tests are not offered this
            // download.
            s.publishRelease("1.5.140", "2024-01-01", "当前版本", "https://app.portal.example/download/umgrit.apk");
        }
    }

    @Test
    public void backOnIndexMovesTaskBackElsewherePageGoesBack() {
        start(true);
        // Back asks the page for its current route by evaluating JavaScript. evaluateJavascript
        // hands strings back JSON-quoted, so the answers are written with quotes.
        a.onBackPressed();
        ValueCallback<String> answer = shadowOf(w).getLastEvaluatedJavascriptCallback();
        // Any route other than index makes the page go back in its own history. On index the task
        // moves to the background instead of closing.
        answer.onReceiveValue("\"chat\"");
        assertEquals("javascript:goBack()", url());
        assertFalse(shadowOf(a).isTaskMovedToBack());
        answer.onReceiveValue("\"index\"");
        assertTrue(shadowOf(a).isTaskMovedToBack());
    }

    private static WebChromeClient.FileChooserParams chooser(boolean capture, String type) {
        // Builds the params a page would pass: single-file mode, one accept type, the capture
        // flag, and no title or filename hint.
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{type}; }
            public boolean isCaptureEnabled() { return capture; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType(type); }
        };
    }

    @Test
    @Config(shadows = Renderer.class)
    public void fileChooserReturnsPickedFileAndCameraCapture() throws Exception {
        start(true);
        WebChromeClient chrome = shadowOf(w).getWebChromeClient();
        Uri[][] got = new Uri[1][];
        // A non-capture request launches a picker. Its RESULT_OK answer reaches the page's
        // callback as a one-element array via Renderer.parseResult.
        chrome.onShowFileChooser(w, v -> got[0] = v, chooser(false, "*/*"));
        Intent pick = shadowOf(a).getNextStartedActivity();
        Uri picked = Uri.parse("content://media/external/file/7");
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, got[0][0]);

        // With capture on for images, the app launches the camera instead and names an output URI
        // in EXTRA_OUTPUT.
        chrome.onShowFileChooser(w, v -> got[0] = v, chooser(true, "image/*"));
        Intent camera = shadowOf(a).getNextStartedActivity();
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File dir = new File(a.getCacheDir() + a.getString(R.string.pic_temp_path));
        dir.mkdirs();
        // Writes a one-byte file in the picture cache folder, named after the URI's last segment,
        // so the capture exists on disk before the camera's result arrives without a data intent.
        Files.write(new File(dir, out.getLastPathSegment()).toPath(), new byte[]{1});
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        // The page receives the output URI itself.
        assertEquals(out, got[0][0]);
    }

    /** A page of the given origin asks for the camera; what the app answers. */
    private String askCamera(String origin) {
        String[] answer = new String[1];
        // The app must answer inside onPermissionRequest; an answer given later would leave this
        // returning null.
        shadowOf(w).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(origin); }
            public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] r) { answer[0] = "grant " + r[0]; }
            public void deny() { answer[0] = "deny"; }
        });
        return answer[0];
    }

    @Test
    public void cameraAndMicrophoneOnlyForOwnHost() {
        start(true);
        // Only the app's own API host, given as origin with a trailing slash, is granted the
        // camera; other origins are denied.
        assertEquals("grant " + PermissionRequest.RESOURCE_VIDEO_CAPTURE, askCamera(HostConfig.apiBase() + "/"));
        assertEquals("deny", askCamera("https://elsewhere.example/"));
    }

    @Test
    public void pullToRefreshOnlyAtTop() {
        start(true);
        SmartRefreshLayout refresh = a.findViewById(R.id.refresh_layout);
        int[] n = {0};
        // Counts refreshes and finishes each at once so the next pull can start.
        refresh.setOnRefreshListener(l -> { n[0]++; l.finishRefresh(); });
        w.scrollTo(0, 100);
        pull(refresh);
        // Scrolled 100 px down, the same drag must not trigger a refresh.
        assertEquals(0, n[0]);
        w.scrollTo(0, 0);
        pull(refresh);
        assertEquals(1, n[0]);
    }

    private static void pull(View v) {
        // A 400 px downward drag at x 50: down at y 50, moves to 150 and 450, then up at 450.
        int[][] steps = {{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_MOVE, 450}, {MotionEvent.ACTION_UP, 450}};
        for (int[] s : steps) v.dispatchTouchEvent(MotionEvent.obtain(0, 0, s[0], 50, s[1], 0));
    }

    @Test
    public void failedLoadShowsErrorPageWithRetryAndHome() throws Exception {
        start(true);
        String host = HostConfig.getHost();
        String page = host + "/chat?id=1&from=list";
        w.loadUrl(page);
        // Only the failed URL and the host are carried to the error page, as query parameters.
        shadowOf(w).getWebViewClient().onReceivedError(w, -2, "net::ERR_NAME_NOT_RESOLVED", page);
        Uri error = Uri.parse(url());
        assertEquals("/android_asset/error.html", error.getPath());
        // getQueryParameter decodes, so the url parameter must be encoded. Left raw,
        // id=1&from=list would cut the value at &from.
        assertEquals(page, error.getQueryParameter("url"));
        assertEquals(host, error.getQueryParameter("home"));
        WebView fresh = new WebView(a);
        // A client made for another web view, with null as its second argument, also falls back to
        // the error page.
        new WebViewClientImpl(fresh, null).onReceivedError(fresh, -2, "net::ERR_NAME_NOT_RESOLVED", host);
        assertTrue(shadowOf(fresh).getLastLoadedUrl().startsWith("file:///android_asset/error.html?url="));
        String html = new String(a.getAssets().open("error.html").readAllBytes(), "UTF-8");
        // The bundled error page must offer retry and home controls with these ids.
        assertTrue(html.contains("id=\"retry\"") && html.contains("id=\"home\""));
    }

    @Test
    public void shareFromOtherAppOpensMain() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hi");
        ShareReceiveActivity s = Robolectric.buildActivity(ShareReceiveActivity.class, share).setup().get();
        // A text share from another app leads straight to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void comingBackFromOtherAppLogsInAgainButNotFromChild() {
        start(true);
        WebPrefUtils.setString("umid", "100001");
        // After a round trip through a child activity, the next stop and restart leaves the page
        // at home. A second cycle with no child call counts as a return from elsewhere and re-logs
        // in with the stored umid.
        a.startActivityForResult(new Intent("child"), 7);
        shadowOf(a).receiveResult(new Intent("child"), Activity.RESULT_CANCELED, null);
        c.pause().stop().restart().start().resume();
        assertEquals(HostConfig.getHost(), url());
        c.pause().stop().restart().start().resume();
        assertEquals("javascript:restartAppLogin('100001')", url());
    }

    @Test
    public void versionOrderIsNumeric() {
        assertTrue(new Version("1.10.0").compareTo(new Version("1.9.2")) > 0);
        assertTrue(new Version("1.5.99").compareTo(new Version("1.5.140")) < 0);
        assertEquals(0, new Version("1.5.140").compareTo(new Version("1.5.140")));
        // 1.5 ranks below 1.5.1: when the shared parts are equal, the shorter version comes first.
        assertTrue(new Version("1.5").compareTo(new Version("1.5.1")) < 0);
    }
}
