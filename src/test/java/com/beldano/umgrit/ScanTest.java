/*
 * Drives the QR scan path under Robolectric. startScan's request from MainActivity is answered
 * with RESULT_OK and a SCAN_RESULT text, and whatever MainActivity starts next is checked and
 * built. The tests expect a login JSON to reach ScanLoginActivity, where the login button gives a
 * toast and marks the id used on the server. A URL must load in ScanDisplayActivity's WebView, and
 * other text must show as selectable text.
 */
package com.beldano.umgrit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.beldano.umgrit.activitys.MainActivity;
import com.google.gson.JsonParser;
import com.beldano.umgrit.activitys.ScanDisplayActivity;
import com.beldano.umgrit.activitys.ScanLoginActivity;
import com.beldano.umgrit.utils.WebPrefUtils;
import com.beldano.umgrit.zxingscan.ScanHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.host.StandIns;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    @Before
    public void setUp() {
        WebPrefUtils.setString("sphone", "10000000000");
    }

    private static Intent scan(String content) {
        MainActivity main = TestApp.startMain();
        // Drops an activity MainActivity may have queued while starting, so the next read returns
        // the scanner request that startScan queues.
        shadowOf(main).getNextStartedActivity();
        ScanHelper.getInstance().startScan(main);
        Intent req = shadowOf(main).getNextStartedActivity();
        // The returned Intent is whatever MainActivity launched in reply to the result, or null
        // when it launched nothing.
        shadowOf(main).receiveResult(req, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", content));
        return shadowOf(main).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> c, Intent i) {
        // Fails unless the Intent targets c; a null Intent, or one without a component, throws
        // before the check.
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static ScanLoginActivity login(ScanLoginActivity a) {
        a.findViewById(R.id.btn_scan_login).performClick();
        // Polls up to 10 s, idling the main looper, for the activity to finish. await's answer is
        // dropped, so callers assert on isFinishing or the toast themselves.
        StandIns.await(a::isFinishing, 10000);
        return a;
    }

    @Test
    public void loginCodeLogsInThroughRoute() {
        String id = StandIns.get().issueLoginId();
        login(open(ScanLoginActivity.class, scan("{\"type\":\"login\",\"id\":\"" + id + "\"}")));
        assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
        // The issued id must afterwards be listed in usedLoginIds of the server state.
        assertTrue(JsonParser.parseString(StandIns.get().state()).getAsJsonObject().get("usedLoginIds").toString().contains(id));
    }

    @Test
    public void refusedLoginFails() {
        // Built directly with an id the server never issued, skipping the scan.
        Intent i = new Intent().putExtra("id", "no-such-id");
        ScanLoginActivity a = login(Robolectric.buildActivity(ScanLoginActivity.class, i).setup().get());
        assertTrue(a.isFinishing());
        assertEquals("登录失败!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelClosesLogin() {
        ScanLoginActivity a = Robolectric.buildActivity(ScanLoginActivity.class).setup().get();
        a.findViewById(R.id.btn_scan_cancel).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void addressOpensInWebView() {
        String url = StandIns.get().base() + "/m";
        ScanDisplayActivity a = open(ScanDisplayActivity.class, scan(url));
        WebView web = a.findViewById(R.id.webView_display);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void plainTextShowsSelectable() {
        TextView t = open(ScanDisplayActivity.class, scan("hello 扫码")).findViewById(R.id.tv_scan_content);
        assertEquals("hello 扫码", t.getText().toString());
        assertTrue(t.isTextSelectable());
    }
}
