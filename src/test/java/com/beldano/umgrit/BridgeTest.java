/*
 * Robolectric tests that drive MainActivity through the page bridge. Each test sends JSON events
 * as the page would and runs the main looper. It then checks the window, stored user data,
 * dialogs, started intents, media players and the JavaScript calls made back into the web view.
 * setUp starts a fresh MainActivity before every test.
 */
package com.beldano.umgrit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.beldano.umgrit.activitys.MainActivity;
import com.beldano.umgrit.ui.view.UIRelativeLayout;
import com.beldano.umgrit.utils.UserConfig;
import com.beldano.umgrit.web.WebInterfaceHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private MainActivity main;

    @Before
    public void setUp() {
        main = TestApp.startMain();
    }

    /**
     * Idling the main looper runs the work the event posted, so assertions see its effects.
     */
    private static void event(String json) {
        new WebInterfaceHelper.WebInter().event(json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String js() {
        // Callbacks to the page are loaded as javascript: URLs, so this is only the latest one.
        return shadowOf(WebInterfaceHelper.mWebView).getLastLoadedUrl();
    }

    /**
     * saveColor keeps the current colour, which backColor restores after another change;
     * UserConfig also reports the restored red.
     */
    @Test
    public void colorsChangeSaveAndRestore() {
        event("{\"type\":\"changeColor\",\"color\":\"#FF0000\"}");
        assertEquals(Color.RED, main.getWindow().getStatusBarColor());
        event("{\"type\":\"saveColor\"}");
        event("{\"type\":\"changeColor\",\"color\":\"#0000FF\"}");
        assertEquals(Color.BLUE, main.getWindow().getStatusBarColor());
        event("{\"type\":\"backColor\"}");
        assertEquals(Color.RED, main.getWindow().getStatusBarColor());
        assertEquals(Color.RED, UserConfig.getUserSelectedColor());
    }

    /**
     * On the first request a dialog comes before the system prompt, and a denial (-1) reports
     * error with the request's data. Once the permission is granted, no dialog appears and success
     * is reported at once.
     */
    @Test
    public void permissionAskedThenAnswered() {
        event("{\"type\":\"requestPermission\",\"name\":\"contact\",\"data\":\"d1\"}");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1});
        assertEquals("javascript:onPermissionResult('error','contact','d1')", js());

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Cleared so the null check below only sees dialogs from the second request.
        ShadowAlertDialog.reset();
        event("{\"type\":\"requestPermission\",\"name\":\"contact\",\"data\":\"d2\"}");
        assertNull("granted: no dialog", ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("javascript:onPermissionResult('success','contact','d2')", js());
    }

    /**
     * The debug event has no assertion of its own; the downFile after it must still open the
     * file's URL in a viewer.
     */
    @Test
    public void pageActions() {
        event("{\"type\":\"refreshApp\"}");
        assertEquals(1, shadowOf(WebInterfaceHelper.mWebView).getReloadInvocations());
        event("{\"type\":\"loadurl\",\"url\":\"https://localhost/x\"}");
        assertEquals("https://localhost/x", js());
        event("{\"type\":\"debug\",\"value\":true}");
        event("{\"type\":\"downFile\",\"path\":\"https://localhost/f.pdf\"}");
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://localhost/f.pdf", view.getDataString());

        // After passTokenUmId, restart login passes the stored umid to the page, and
        // removeTokenUmId leaves empty strings rather than null.
        event("{\"type\":\"passTokenUmId\",\"umid\":\"100001\",\"token\":\"TOKEN_100001\",\"sphone\":\"10000000000\",\"sumname\":\"T\"}");
        assertEquals("10000000000", UserConfig.getUserPhone());
        event("{\"type\":\"doRestartLogin\"}");
        assertEquals("javascript:restartAppLogin('100001')", js());
        event("{\"type\":\"removeTokenUmId\"}");
        assertEquals("", UserConfig.getUmid());
        assertEquals("", UserConfig.getUserToken());
    }

    /**
     * Every data source reports a 1000 ms duration so preparation succeeds, and players are
     * collected in creation order. The message sound plays once and the call sound loops. By the
     * end the first player is released, and stop_video_audio releases the second.
     */
    @Test
    public void soundsPlayAndStop() {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        event("{\"type\":\"msg_voice\"}");
        event("{\"type\":\"get_video_audio\"}");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertFalse(players.get(0).isLooping());
        assertTrue(players.get(1).isLooping());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(1)).getState());
        event("{\"type\":\"stop_video_audio\"}");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
    }

    /**
     * Denying both requested permissions (two -1 results) must show the toast checked below.
     */
    @Test
    public void videoCallWithoutCameraSaysSo() {
        event("{\"type\":\"video_call\",\"roomid\":\"1\",\"call_type\":\"video\"}");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        assertEquals("没有摄像头和录音权限，无法完成操作。", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The share event starts a chooser wrapping a text share of content, a newline and the url,
     * with the title as subject.
     */
    @Test
    public void shareAndDownload() {
        event("{\"type\":\"umShare\",\"url\":\"https://localhost/s\",\"title\":\"T\",\"content\":\"C\",\"sharelogo\":\"\"}");
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("C\nhttps://localhost/s", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("T", share.getStringExtra(Intent.EXTRA_SUBJECT));

        // A download with a Content-Disposition filename is queued once to DownloadManager and
        // saved under umFiles with that name.
        main.onDownloadStart("https://localhost/doc.pdf", "ua", "attachment; filename=doc.pdf", "application/pdf", 10);
        ShadowDownloadManager dm = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, dm.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(dm.getRequest(0));
        assertEquals("https://localhost/doc.pdf", request.getUri().toString());
        assertTrue(request.getDestination().getPath().endsWith("/umFiles/doc.pdf"));
    }

    /**
     * measure(0, 0) measures unspecified in both directions; the layout must keep WRAP_CONTENT
     * while the fixed 100 height stays positive.
     */
    @Test
    public void layoutKeepsWrapContent() {
        UIRelativeLayout layout = new UIRelativeLayout(main);
        View child = new View(main);
        layout.addView(child, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 100));
        layout.measure(0, 0);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) child.getLayoutParams();
        assertEquals(RelativeLayout.LayoutParams.WRAP_CONTENT, lp.width);
        assertTrue(lp.height > 0);
    }
}
