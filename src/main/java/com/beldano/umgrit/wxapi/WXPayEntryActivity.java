/*
 * An activity that receives the WeChat SDK callback: handleIntent dispatches the launching intent
 * to onReq or onResp.
 */
package com.beldano.umgrit.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.beldano.umgrit.CustomApplication;
import com.beldano.umgrit.web.JsMethodCenter;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat opens this activity with the pay result; its errCode goes to the web page.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomApplication.getWxapi().handleIntent(getIntent(), this);
    }

    /**
     * Requests from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses reach JsMethodCenter; the activity finishes after any response.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            JsMethodCenter.getWxPayData(resp.errCode);
        }
        finish();
    }
}
