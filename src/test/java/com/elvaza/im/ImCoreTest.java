/*
 * Tests the IM and HTTP layer against the server StandIns runs. RequestCenter posts go through
 * listeners that record outcome, result and whether they ran on the main looper. Other tests cover
 * NodeTestActivity's login toast, the WebSocket connection with heartbeat and message relay,
 * observer removal inside a callback, and WelcomeActivity moving on to MainActivity. setUp points
 * the app's preferences at the server, records privacy consent and runs initSDK before each test.
 * Results are awaited with StandIns.await, which idles the main looper between checks so callbacks
 * posted there run.
 */
package com.elvaza.im;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.beldano.umgrit.CustomApplication;
import com.beldano.umgrit.activitys.MainActivity;
import com.beldano.umgrit.activitys.NodeTestActivity;
import com.beldano.umgrit.activitys.WelcomeActivity;
import com.beldano.umgrit.bean.WXPayBean;
import com.beldano.umgrit.utils.PrefUtils;
import com.elvaza.im.app.ElvaZa;
import com.elvaza.im.http.client.WebSocketClient;
import com.elvaza.im.http.request.RequestCenter;
import com.elvaza.im.observer.UMConnectObserver;
import com.elvaza.im.observer.UMInitManager;
import com.elvaza.im.observer.UMInitObserver;
import com.elvaza.im.observer.UMMsgObserver;
import com.elvaza.im.okhttp.listener.DisposeDataHandle;
import com.elvaza.im.okhttp.listener.DisposeDataListener;

import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import stubs.host.StandIns;

@RunWith(RobolectricTestRunner.class)
public class ImCoreTest {
    /**
     * Order body template; %s is the order number, which differs per test so state() can show that
     * this order arrived.
     */
    private static final String ORDER = "{\"user_id\":\"u1\",\"money_value\":\"0.01\",\"order_no\":\"%s\",\"pay_type\":\"APP\"}";
    /**
     * result stays null until a listener fires, and awaitResult polls for non-null. A callback
     * delivering null would therefore look like a timeout.
     */
    private Object result;
    private boolean ok, onMain;

    @Before
    public void setUp() {
        StandIns.get().pointApp();
        PrefUtils.setBoolean("privacy_agreement", true);
        CustomApplication.initSDK();
    }

    private <T> DisposeDataHandle handle(Class<T> c) {
        // c is the type the reply is parsed into, WXPayBean or String here.
        return new DisposeDataHandle(new DisposeDataListener<T>() {
            public void onSuccess(T o) { done(true, o); }
            public void onFailure(Object o) { done(false, o); }
        }, c);
    }

    private void done(boolean success, Object o) {
        ok = success;
        // awaitResult asserts this, so every listener callback must arrive on the main looper's
        // thread.
        onMain = Looper.myLooper() == Looper.getMainLooper();
        result = o;
    }

    private void awaitResult() {
        assertTrue(StandIns.await(() -> result != null, 10000));
        assertTrue(onMain);
    }

    @Test
    public void jsonPostReachesBackendAndParsedReplyComesBackOnMain() {
        // A full URL to index.php with the order JSON; success must yield a prepayid, and the
        // server must have stored the order number.
        RequestCenter.postJsonApi(RequestCenter.GetUmServer() + "/index.php", String.format(ORDER, "h2-order"), null, handle(WXPayBean.class));
        awaitResult();
        assertTrue(ok);
        assertNotNull(((WXPayBean) result).jsonData.prepayid);
        assertTrue(StandIns.get().state().contains("h2-order"));
    }

    @Test
    public void statusNot2xxFails() {
        // An empty JSON object to index.php; the failure text must mention status 400.
        RequestCenter.postJson("index.php", "{}", handle(String.class));
        awaitResult();
        assertFalse(ok);
        assertTrue(result.toString().contains("400"));
    }

    @Test
    public void unparsableBodyFails() {
        // The alipayzf.php reply must not parse as a JSON object, so Gson's Expected BEGIN_OBJECT
        // message reaches onFailure.
        RequestCenter.postJson("alipayzf.php", String.format(ORDER, "h2-ali"), handle(WXPayBean.class));
        awaitResult();
        assertFalse(ok);
        assertTrue(result.toString(), result.toString().contains("Expected BEGIN_OBJECT"));
    }

    private void login(String toast) {
        NodeTestActivity a = Robolectric.buildActivity(NodeTestActivity.class).setup().get();
        ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        assertTrue(StandIns.await(() -> ShadowToast.getLatestToast() != null, 10000));
        // The toast text is the login result code: 0 here, -1 with the server unreachable.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nodeTestLoginToastsCode() {
        login("0");
    }

    @Test
    public void loginWithServerDownGivesNonZeroCode() {
        // Port 1 on localhost refuses connections. The StandIns base is set back afterwards for
        // later tests.
        RequestCenter.SetUmServer("https://localhost:1");
        login("-1");
        RequestCenter.SetUmServer(StandIns.get().base());
    }

    private static int heartbeats() {
        return JsonParser.parseString(StandIns.get().state()).getAsJsonObject().getAsJsonObject("im").get("heartbeats").getAsInt();
    }

    @Test
    public void imCoreConnectsRelaysMessagesAndSendsHeartbeat() throws Exception {
        assertTrue(StandIns.await(ElvaZa::getIsServerOpen, 10000));
        // Robolectric clears the main looper between tests: re-arm the heartbeat the first configure() posted.
        Field beat = WebSocketClient.class.getDeclaredField("heartBeatRunnable");
        beat.setAccessible(true);
        // The field is private, hence reflection. Posting the runnable starts the heartbeat cycle
        // again on this test's looper.
        new Handler(Looper.getMainLooper()).post((Runnable) beat.get(WebSocketClient.getInstance()));
        int before = heartbeats();
        assertTrue(StandIns.await(() -> {
            // Each poll advances the main looper clock 2 s so delayed heartbeat posts run; await
            // alone only runs tasks already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return heartbeats() > before;
        }, 10000));
        String[] got = new String[1];
        UMMsgObserver obs = d -> got[0] = d.message;
        ElvaZa.getUMMsgManager().addObserver(obs);
        // A second WebSocket client on the same host and /websocket path sends a chat message,
        // which the app's client must pass to the observer.
        Request req = new Request.Builder().url("wss://" + ElvaZa.getHost() + "/websocket").build();
        WebSocket peer = new OkHttpClient().newWebSocket(req, new WebSocketListener() {
            public void onOpen(WebSocket ws, Response r) { ws.send("{\"msg\":\"hello\",\"cmd\":\"chat\"}"); }
        });
        assertTrue(StandIns.await(() -> got[0] != null, 10000));
        assertEquals("hello", got[0]);
        peer.close(1000, null);
        ElvaZa.getUMMsgManager().removeObserver(obs);
    }

    @Test
    public void observerLeavingInItsCallbackStillLetsOthersHear() {
        String[] got = new String[2];
        UMConnectObserver[] leaving = new UMConnectObserver[1];
        // Removes itself from inside its own callback; the observer added after it must still be
        // called.
        leaving[0] = s -> { got[0] = s; ElvaZa.getUMConnectManager().removeObserver(leaving[0]); };
        UMConnectObserver staying = s -> got[1] = s;
        ElvaZa.getUMConnectManager().addObserver(leaving[0]);
        ElvaZa.getUMConnectManager().addObserver(staying);
        WebSocketClient.getInstance().handleResult("连接成功");
        // Runs anything posted to the main looper before the observers' results are checked.
        shadowOf(Looper.getMainLooper()).idle();
        ElvaZa.getUMConnectManager().removeObserver(staying);
        assertArrayEquals(new String[]{"连接成功", "连接成功"}, got);

        Boolean[] init = new Boolean[2];
        UMInitObserver[] once = new UMInitObserver[1];
        once[0] = s -> { init[0] = s; UMInitManager.getInstance().removeObserver(once[0]); };
        UMInitManager.getInstance().addObserver(once[0]);
        UMInitManager.getInstance().addObserver(s -> init[1] = s);
        // The init manager gets the same check, called directly without idling.
        UMInitManager.getInstance().notifyObserver(true);
        assertArrayEquals(new Boolean[]{true, true}, init);
    }

    @Test
    public void welcomeOpensMainOnceServerOpen() {
        WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // peek leaves the started Intent queued for the read below.
        assertTrue(StandIns.await(() -> shadowOf(a).peekNextStartedActivity() != null, 10000));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
