/*
 * Checks vendor push registration in MainActivity. For a given device manufacturer the app picks a
 * push SDK, obtains its token, and reports it to the StandIns server under the umid the page signs
 * in with. It removes that entry on sign-out. register() and switchUser() form the shared
 * sequence: start with a manufacturer, wait for the vendor token, sign a user in, then swap users
 * within the same run. The Launcher provider records the badge call the app makes to a launcher
 * settings authority.
 */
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.Supplier;

import stubs.host.StandIns;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Before
    public void setUp() {
        StandIns.get().pointApp();
        PrefUtils.setBoolean("privacy_agreement", true);
        // Clears the push helper singleton so each test builds it anew for the manufacturer it
        // sets.
        ReflectionHelpers.setStaticField(AppPushUtils.class, "gInstance", null);
    }

    static JSONObject pushOf(String umid) {
        try {
            // optJSONObject gives null for a umid with no entry, which is how tests detect an
            // unregistered or removed user. Checked exceptions are rethrown unchecked so lambdas
            // can call this.
            return new JSONObject(StandIns.get().state()).getJSONObject("pushids").optJSONObject(umid);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static ActivityController<MainActivity> start(String maker) {
        // Set before initSDK so the SDK choice sees this manufacturer.
        ShadowBuild.setManufacturer(maker);
        CustomApplication.initSDK();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static void page(String type, String umid) {
        // Sign-in and sign-out events carry fixed token, phone and name values; only type and umid
        // vary.
        new WebInterfaceHelper.WebInter().event("{\"type\":\"" + type + "\",\"umid\":\"" + umid
                + "\",\"token\":\"T\",\"sphone\":\"1\",\"sumname\":\"N\"}");
    }

    static void register(String maker, int type, String umid, Supplier<String> vendor) throws Exception {
        start(maker);
        assertTrue(StandIns.await(() -> vendor.get() != null, 5000));
        String token = vendor.get();
        page("passTokenUmId", umid);
        assertTrue(StandIns.await(() -> pushOf(umid) != null, 5000));
        // The server must hold exactly the vendor token, tagged with the push type number each
        // test passes: 1, 2 or 4.
        assertEquals(token, pushOf(umid).getString("pushid"));
        assertEquals(type, pushOf(umid).getInt("pushtype"));
    }

    /** Signs the first user out and the second in, in the same run: the vendor's token stays in use. */
    static void switchUser(String first, String second, Supplier<String> vendor) throws Exception {
        page("removeTokenUmId", first);
        assertTrue(StandIns.await(() -> pushOf(first) == null, 5000));
        page("passTokenUmId", second);
        assertTrue(StandIns.await(() -> pushOf(second) != null, 5000));
        assertEquals(vendor.get(), pushOf(second).getString("pushid"));
    }

    @Test
    public void xiaomiRegistersAndSwitchesUser() throws Exception {
        Supplier<String> id = () -> MiPushClient.getRegId(null);
        register("Xiaomi", 1, "9101", id);
        // Signing in also sets the MiPush alias to the umid, and switching users moves it to the
        // new one.
        assertEquals("9101", ReflectionHelpers.getStaticField(MiPushClient.class, "alias"));
        switchUser("9101", "9111", id);
        assertEquals("9111", ReflectionHelpers.getStaticField(MiPushClient.class, "alias"));
    }

    @Test
    public void huaweiRegistersAndSwitchesUser() throws Exception {
        Supplier<String> id = () -> ReflectionHelpers.getStaticField(HmsInstanceId.class, "token");
        register("HUAWEI", 2, "9102", id);
        switchUser("9102", "9112", id);
    }

    @Test
    public void vivoRegistersAndSwitchesUser() throws Exception {
        Supplier<String> id = () -> PushClient.getInstance(null).getRegId();
        register("vivo", 4, "9103", id);
        switchUser("9103", "9113", id);
    }

    @Test
    public void unknownRomRegistersNothing() {
        start("Nokia");
        page("passTokenUmId", "9104");
        // An unrecognized manufacturer leaves no push SDK, so sign-in registers nothing within a
        // second.
        assertNull(AppPushUtils.shared().pushSDK());
        assertFalse(StandIns.await(() -> pushOf("9104") != null, 1000));
    }

    public static class Launcher extends ContentProvider {
        /**
         * Static so the test can read what the app sent; only a change_badge call sets it.
         */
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
    public void huaweiForegroundAfterFirstConsentClearsBadge() {
        // Registered under the launcher's settings authority so the app's badge call reaches
        // Launcher.
        Robolectric.buildContentProvider(Launcher.class).create("com.huawei.android.launcher.settings");
        ShadowBuild.setManufacturer("HUAWEI");
        PrefUtils.setBoolean("privacy_agreement", false);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        c.pause().stop();
        // Cleared after consent so that only a call made on coming back to the foreground is
        // checked.
        Launcher.badge = null;
        c.start();
        // The default -1 tells a missing badgenumber apart from the expected 0.
        assertEquals(0, Launcher.badge.getInt("badgenumber", -1));
        assertEquals(MainActivity.class.getName(), Launcher.badge.getString("class"));
    }
}
