/*
 * Exercises the voice events a web page sends through WebInterfaceHelper.WebInter.event, and reads
 * the app's answer from the last URL loaded into WebInterfaceHelper.mWebView. Recording tests fill
 * the empty .amr files in the cache directory with a header and advance the looper clock 3 s, so
 * an upload with duration 3 is expected. Playback tests register ShadowMediaPlayer media or errors
 * for the full server URL and advance the clock past the clip's end.
 */
package com.beldano.umgrit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.beldano.umgrit.web.WebInterfaceHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.host.StandIns;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    private static final String FAIL = "javascript:reservePoint('{type:0,url:'',duration:''}')";

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        TestApp.startMain();
        // Waits up to 5 s for the WebView's last loaded URL to start with https before any event
        // is sent; the outcome is not asserted.
        StandIns.await(() -> js().startsWith("https"), 5000);
    }

    private static void ev(String type, String key, String val) {
        // The JSON is built by concatenation, so values must hold no quotes or backslashes.
        // idle(0) then runs tasks already due on the main looper.
        new WebInterfaceHelper.WebInter().event("{\"type\":\"" + type + "\",\"" + key + "\":\"" + val + "\"}");
        idle(0);
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String js() {
        String[] p = String.valueOf(shadowOf(WebInterfaceHelper.mWebView).getLastLoadedUrl()).split("\\\\u");
        StringBuilder b = new StringBuilder(p[0]);
        for (int i = 1; i < p.length; i++) b.append((char) Integer.parseInt(p[i].substring(0, 4), 16)).append(p[i].substring(4));
        return b.toString();
    }

    private File[] voices() {
        return RuntimeEnvironment.getApplication().getCacheDir().listFiles((d, n) -> n.endsWith(".amr"));
    }

    private void record(String token) throws Exception {
        ev("startRecording", "token", token);
        // Each still-empty voice file gets the AMR magic header, so it has content when recording
        // ends.
        for (File f : voices()) if (f.length() == 0) Files.write(f.toPath(), "#!AMR\n".getBytes());
        idle(3000);
    }

    private static String over(String type, String fn) {
        ev(type, "token", "");
        StandIns.await(() -> js().startsWith("javascript:" + fn), 10000);
        return js();
    }

    private static void play(String type, String url) {
        // Media of 1000 ms with no preparation delay, registered under base() plus the relative
        // url the event carries.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(StandIns.get().base() + url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ev(type, "url", url);
    }

    @Test
    public void recordingIsUploaded() throws Exception {
        record("TOKEN_100001");
        String js = over("overRecording", "reservePoint");
        assertTrue(js, js.matches("javascript:reservePoint\\('\\{type:0,url:'/voice/\\w+\\.amr',duration:'3'}'\\)"));
        // Splitting on single quotes leaves the url third: javascript:reservePoint(, then
        // {type:0,url:, then /voice/x.amr, and so on.
        assertTrue(StandIns.get().state().contains(js.split("'")[2]));
        record("TOKEN_100001");
        assertTrue(over("overGroupRecording", "reserveGroupPoint").contains(",duration:'3'}"));
    }

    @Test
    public void refusedUploadFails() throws Exception {
        record("NO_SUCH_TOKEN");
        assertEquals(FAIL, over("overRecording", "reservePoint"));
    }

    @Test
    public void cancelSendsNothing() throws Exception {
        // k occurrences of /voice/ give k+1 pieces, so an equal count afterwards means no upload
        // reached the server state.
        int n = StandIns.get().state().split("/voice/").length;
        record("TOKEN_100001");
        ev("cancelRecording", "token", "");
        assertEquals(0, voices().length);
        assertEquals(FAIL, over("overRecording", "reservePoint"));
        assertEquals(n, StandIns.get().state().split("/voice/").length);
    }

    @Test
    public void playbackEndsAudio() {
        play("startAudio", "/voice/a.amr");
        // 1500 ms passes the 1000 ms clip length, so playback completes.
        idle(1500);
        assertEquals("javascript:endAudio()", js());
        play("startGroupAudio", "/voice/b.amr");
        idle(1500);
        assertEquals("javascript:endGroupAudio()", js());
    }

    @Test
    public void unopenableUrlEndsAudio() {
        ShadowMediaPlayer.addException(DataSource.toDataSource(StandIns.get().base() + "/voice/gone.amr"), new IOException("gone"));
        ev("startAudio", "url", "/voice/gone.amr");
        assertEquals("javascript:endAudio()", js());
    }

    @Test
    public void secondPlayStopsFirst() {
        play("startAudio", "/voice/a.amr");
        play("startAudio", "/voice/b.amr");
        // The second start first reports startAnother; the second clip's completion then ends
        // audio.
        assertEquals("javascript:startAnother()", js());
        idle(1500);
        assertEquals("javascript:endAudio()", js());
    }

    @Test
    public void stopAudioEnds() {
        play("startAudio", "/voice/a.amr");
        ev("stopAudio", "url", "");
        assertEquals("javascript:endAudio()", js());
        // A blank page is loaded so that an endAudio fired later by the stopped player would
        // replace it; the test requires that it does not.
        WebInterfaceHelper.mWebView.loadUrl("about:blank");
        idle(1500);
        assertEquals("about:blank", js());
    }
}
