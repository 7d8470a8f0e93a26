package com.beldano.umgrit.config;

import android.net.Uri;

import com.beldano.umgrit.utils.PrefUtils;

/**
 * Server addresses and switches, kept in PrefUtils; the addresses written here are the defaults.
 */
public class HostConfig {

    /**
     * Base page address; apiBase and the privacy policy link derive from it.
     */
    public static String getHost() {
        return PrefUtils.getString("host", "https://app.portal.example/m");
    }

    /**
     * Scheme and authority of getHost(), e.g. "https://app.portal.example".
     */
    public static String apiBase() {
        Uri uri = Uri.parse(getHost());
        // The encoded authority keeps any port, e.g. "host:8080".
        return uri.getScheme() + "://" + uri.getEncodedAuthority();
    }

    public static String imHost() {
        // Host and port without a scheme, unlike the other addresses.
        return PrefUtils.getString("im_host", "im-open.example:10504");
    }

    public static String aipBase() {
        return PrefUtils.getString("aip_base", "https://aip.baidubce.com");
    }

    /**
     * "enable" or "disable".
     */
    public static String getAllowScreenShot() {
        return PrefUtils.getString("allow_screenshot", "enable");
    }
}
