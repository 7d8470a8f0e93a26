// Stand-in for Huawei AppGallery Connect's options (com.huawei.agconnect.AGConnectOptions): "a/b" paths into the JSON.
package com.huawei.agconnect;

import org.json.JSONObject;

public class AGConnectOptions {
    private final JSONObject json;

    AGConnectOptions(JSONObject json) {
        this.json = json;
    }

    public String getString(String path) {
        String[] keys = path.split("/");
        JSONObject o = json;
        for (int i = 0; o != null && i < keys.length - 1; i++) {
            o = o.optJSONObject(keys[i]);
        }
        return o == null ? null : o.optString(keys[keys.length - 1], null);
    }
}
