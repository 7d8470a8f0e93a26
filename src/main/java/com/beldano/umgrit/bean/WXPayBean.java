package com.beldano.umgrit.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Gson target for the WeChat prepay order from index.php.
 */
public class WXPayBean {

    public JsonData jsonData;

    public static class JsonData {
        public String partnerid;
        public String prepayid;
        /**
         * package is a Java keyword, so the JSON key is mapped onto packageX.
         */
        @SerializedName("package")
        public String packageX;
        public String noncestr;
        public long timestamp;
        public String sign;
    }
}
