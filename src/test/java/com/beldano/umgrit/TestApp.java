package com.beldano.umgrit;

import com.beldano.umgrit.activitys.MainActivity;
import com.beldano.umgrit.utils.PrefUtils;

import org.robolectric.Robolectric;

import stubs.host.StandIns;

/** A later start of the app against the stand-in servers: consent given, the SDKs running, MainActivity up. */
public final class TestApp {
    /**
     * pointApp must run before initSDK so the SDKs read the server settings. Setting
     * privacy_agreement first makes this a start with consent already given.
     */
    public static MainActivity startMain() {
        StandIns.get().pointApp();
        PrefUtils.setBoolean("privacy_agreement", true);
        CustomApplication.initSDK();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }
}
