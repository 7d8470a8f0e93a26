/*
 * Confirms a login from a scanned code. The "id" extra read in onCreate is sent as the password,
 * with the stored user phone as the username and logintype 8. The request is serialised with Gson
 * and posted as a single "data" parameter through RequestCenter.visitRoute. Every outcome shows a
 * toast and closes the screen. The layout and title come from the setContentView and setTitle
 * overrides, which return resource ids.
 */
package com.beldano.umgrit.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.beldano.umgrit.R;
import com.beldano.umgrit.activitys.face.BaseTitleActivity;
import com.beldano.umgrit.utils.UserConfig;
import com.elvaza.im.bean_to_gson.request.LoginRequest;
import com.elvaza.im.bean_to_gson.response.LoginResponse;
import com.elvaza.im.http.request.RequestCenter;
import com.elvaza.im.okhttp.listener.DisposeDataHandle;
import com.elvaza.im.okhttp.listener.DisposeDataListener;
import com.elvaza.im.okhttp.request.RequestParams;

public class ScanLoginActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Set once in onCreate from the intent, before any button can be tapped; it is null when the
     * extra is absent.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getIntent().getStringExtra("id");
        initView();
    }

    private void initView() {
        findViewById(R.id.btn_scan_login).setOnClickListener(this);
        findViewById(R.id.btn_scan_cancel).setOnClickListener(this);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_scan_login;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_scan_cancel:
                finish();
                break;
            case R.id.btn_scan_login:
                scanLogin();
                break;
        }
    }

    private void scanLogin() {
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.logintype = 8;
        loginRequest.username = UserConfig.getUserPhone();
        // The scanned id travels in the password field, and the account is identified by the
        // stored phone number.
        loginRequest.password = id;
        String json = new Gson().toJson(loginRequest);
        RequestParams params = new RequestParams();
        // The whole request goes as one JSON string under the "data" key rather than as separate
        // parameters.
        params.put("data", json);
        System.out.println("扫码登录------------------------------->");
        RequestCenter.visitRoute(params, new DisposeDataHandle(new DisposeDataListener<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                // Only code 0 counts as success; any other code, like a transport failure, shows
                // the failure toast, and every branch finishes the activity.
                if (loginResponse.code == 0) {
                    Toast.makeText(ScanLoginActivity.this, "登录成功!", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(ScanLoginActivity.this, "登录失败!", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                Toast.makeText(ScanLoginActivity.this, "登录失败!", Toast.LENGTH_SHORT).show();
                finish();
            }
        }, LoginResponse.class));
    }

    @Override
    public int setTitle() {
        return R.string.scan_login;
    }
}
