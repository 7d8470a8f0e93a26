/*
 * Checks the payment paths the web page can start (WeChat Pay and Alipay), plus the node test
 * screen, against the StandIns server. setUp starts MainActivity and wraps the WeChat API in a
 * recording proxy. Each test can then see the PayReq the app sends, while the real API still
 * handles every call. Results are read back from the JavaScript the app loads into the shared web
 * view and from toasts.
 */
package com.beldano.umgrit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.ViewGroup;

import com.beldano.umgrit.activitys.NodeTestActivity;
import com.beldano.umgrit.web.WebInterfaceHelper;
import com.beldano.umgrit.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.*;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import stubs.host.StandIns;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Volatile because sendReq may run on a thread other than the test thread that polls this
     * field.
     */
    private volatile PayReq sent;

    @Before
    public void setUp() {
        TestApp.startMain();
        IWXAPI real = CustomApplication.getWxapi();
        // Every call is forwarded to the real API. A sendReq argument is taken to be a PayReq and
        // kept in sent.
        ReflectionHelpers.setStaticField(CustomApplication.class, "wxapi", Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IWXAPI.class}, (p, m, a) -> {
            if (m.getName().equals("sendReq")) sent = (PayReq) a[0];
            return m.invoke(real, a);
        }));
    }

    private static void pay(String type, String num) {
        // Every payment request is made for umid 100001; num_data carries the amount as text.
        new WebInterfaceHelper.WebInter().event("{\"type\":\"" + type + "\",\"num_data\":\"" + num + "\",\"umid\":\"100001\"}");
    }

    private static String js() {
        // String.valueOf turns a missing URL into the text null, so startsWith checks never meet a
        // null.
        return String.valueOf(shadowOf(WebInterfaceHelper.mWebView).getLastLoadedUrl());
    }

    private void assertOrderSent() {
        assertTrue(StandIns.await(() -> sent != null, 10000));
        assertEquals("WX_APPID_PLACEHOLDER", sent.appId);
        assertEquals("1900000109", sent.partnerId);
        assertEquals("Sign=WXPay", sent.packageValue);
        // The prepay id must be one the server issued, found in its state.
        assertTrue(StandIns.get().state().contains(sent.prepayId));
    }

    @Test
    public void wxPaySendsOrder() {
        pay("wxPay", "0.01");
        assertOrderSent();
    }

    @Test
    public void weChatResultGoesToPage() {
        Application app = RuntimeEnvironment.getApplication();
        PayResp resp = new PayResp();
        resp.errCode = -2;
        MMessageActV2.Args m = new MMessageActV2.Args();
        m.targetPkgName = app.getPackageName();
        m.targetClassName = WXPayEntryActivity.class.getName();
        m.content = "resp";
        resp.toBundle(m.bundle = new Bundle());
        m.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // Delivers the payment response to WXPayEntryActivity the way the WeChat app would, then
        // builds that activity from the intent it started. Error code -2 must reach the page
        // unchanged, and the activity must finish.
        MMessageActV2.send(app, m);
        Activity a = Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("javascript:getWxPayData(-2)", js());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aliPayGivesStatus() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        pay("aliPay", "0.01");
        StandIns.await(() -> js().startsWith("javascript:getAliPayData"), 15000);
        assertEquals("javascript:getAliPayData(4000)", js());
    }

    @Test
    public void refusedOrderShowsToast() {
        // An amount of -1 ends in the WeChat failure toast; a non-numeric Alipay amount ends in a
        // toast mentioning 400.
        pay("wxPay", "-1");
        assertTrue(StandIns.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
        pay("aliPay", "abc");
        assertTrue(StandIns.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("400"), 10000));
    }

    @Test
    public void nodeTestPays() {
        Activity a = Robolectric.buildActivity(NodeTestActivity.class).setup().get();
        ViewGroup buttons = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        // Button 2 pays and button 1 fetches the order. Paying first only asks for an order; once
        // the fetch sets wxPayBean, the same button sends it.
        buttons.getChildAt(2).performClick();
        assertEquals("请先获取支付订单", ShadowToast.getTextOfLatestToast());
        buttons.getChildAt(1).performClick();
        StandIns.await(() -> ReflectionHelpers.getField(a, "wxPayBean") != null, 10000);
        buttons.getChildAt(2).performClick();
        assertOrderSent();
    }
}
