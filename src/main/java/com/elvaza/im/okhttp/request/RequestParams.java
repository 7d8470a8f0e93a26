package com.elvaza.im.okhttp.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters and headers of one request; CommonRequest turns urlParams into the query string or
 * the form body.
 */
public class RequestParams {

    public Map<String, String> urlParams = new LinkedHashMap<>();

    /**
     * Package-private: set through addHeader, read only by CommonRequest.
     */
    Map<String, String> headers = new LinkedHashMap<>();

    public void put(String key, String value) {
        // Putting a key again replaces its value but keeps its first position.
        urlParams.put(key, value);
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }
}
