/*
 * Wraps a raw result map and keeps two of its entries, read once in the constructor; a key absent
 * from the map leaves the matching field null.
 */
package com.beldano.umgrit;

import java.util.Map;

/**
 * Alipay's payV2 result map: resultStatus, result and memo.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
