package com.beldano.umgrit;

import static org.junit.Assert.*;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.beldano.umgrit.activitys.MainActivity;
import com.beldano.umgrit.utils.AppPushUtils;
import com.beldano.umgrit.utils.PrefUtils;
import com.beldano.umgrit.web.WebInterfaceHelper;
import com.huawei.hms.aaid.HmsInstanceId;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.Supplier;

import stubs.host.StandIns;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Before
    public void setUp() {
        StandIns.get().pointApp();
        PrefUtils.setBoolean("privacy_agreement", true);
        ReflectionHelpers.setStaticField(AppPushUtils.class, "gInstance", null);
    }

    static JSONObject pushOf(String umid) {
        try {
            return new JSONObject(StandIns.get().state()).getJSONObject("pushids").optJSONObject(umid);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static ActivityController<MainActivity> start(String maker) {
        ShadowBuild.setManufacturer(maker);
        CustomApplication.initSDK();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static void page(String type, String umid) {
        new WebInterfaceHelper.WebInter().event("{\"type\":\"" + type + "\",\"umid\":\"" + umid
                + "\",\"token\":\"T\",\"sphone\":\"1\",\"sumname\":\"N\"}");
    }

    static void register(String maker, int type, String umid, Supplier<String> vendor) throws Exception {
        start(maker);
        assertTrue(StandIns.await(() -> vendor.get() != null, 5000));
        String token = vendor.get();
        page("passTokenUmId", umid);
        assertTrue(StandIns.await(() -> pushOf(umid) != null, 5000));
        assertEquals(token, pushOf(umid).getString("pushid"));
        assertEquals(type, pushOf(umid).getInt("pushtype"));
    }

    static void remove(String umid, Supplier<String> vendor) {
        page("removeTokenUmId", umid);
        assertTrue(StandIns.await(() -> pushOf(umid) == null && vendor.get() == null, 5000));
    }

    @Test
    public void xiaomiRegistersAndRemoves() throws Exception {
        Supplier<String> id = () -> MiPushClient.getRegId(null);
        register("Xiaomi", 1, "9101", id);
        assertEquals("9101", ReflectionHelpers.getStaticField(MiPushClient.class, "alias"));
        remove("9101", id);
        assertNull(ReflectionHelpers.getStaticField(MiPushClient.class, "alias"));
    }

    @Test
    public void huaweiRegistersAndRemoves() throws Exception {
        Supplier<String> id = () -> ReflectionHelpers.getStaticField(HmsInstanceId.class, "token");
        register("HUAWEI", 2, "9102", id);
        remove("9102", id);
    }

    @Test
    public void vivoRegistersAndRemoves() throws Exception {
        Supplier<String> id = () -> PushClient.getInstance(null).getRegId();
        register("vivo", 4, "9103", id);
        remove("9103", id);
    }

    @Test
    public void unknownRomRegistersNothing() {
        start("Nokia");
        page("passTokenUmId", "9104");
        assertNull(AppPushUtils.shared().pushSDK());
        assertFalse(StandIns.await(() -> pushOf("9104") != null, 1000));
    }

    public static class Launcher extends ContentProvider {
        static Bundle badge;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            if ("change_badge".equals(method)) badge = extras;
            return null;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void huaweiForegroundClearsBadge() {
        Robolectric.buildContentProvider(Launcher.class).create("com.huawei.android.launcher.settings");
        ActivityController<MainActivity> c = start("HUAWEI").pause().stop();
        Launcher.badge = null;
        c.start();
        assertEquals(0, Launcher.badge.getInt("badgenumber", -1));
        assertEquals(MainActivity.class.getName(), Launcher.badge.getString("class"));
    }
}
