// Stand-in for Huawei HMS Push's token service (com.huawei.hms.aaid.HmsInstanceId).
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

import java.util.UUID;

public class HmsInstanceId {
    static String token;

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    /**
     * Answers at once with a local token; HMS fetches one over the network, blocking.
     */
    public String getToken(String appId, String scope) throws ApiException {
        if (appId == null || appId.isEmpty()) {
            throw new ApiException("no app_id");
        }
        if (token == null) {
            token = "hw-" + UUID.randomUUID();
        }
        return token;
    }

    public void deleteToken(String appId, String scope) throws ApiException {
        if (appId == null || appId.isEmpty()) {
            throw new ApiException("no app_id");
        }
        token = null;
    }
}
