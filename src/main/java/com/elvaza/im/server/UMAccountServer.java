/*
 * Maps the app-facing login model onto the wire model, sends it through RequestCenter.visitRoute
 * and maps the reply back, so callers only see UMLogin and UMLoginResponse.
 */
package com.elvaza.im.server;

import com.google.gson.Gson;
import com.elvaza.im.bean.request.UMLogin;
import com.elvaza.im.bean.response.UMLoginResponse;
import com.elvaza.im.bean_to_gson.request.LoginRequest;
import com.elvaza.im.bean_to_gson.response.LoginResponse;
import com.elvaza.im.exception.UmConfigException;
import com.elvaza.im.http.request.RequestCenter;
import com.elvaza.im.listener.LoginResponseListener;
import com.elvaza.im.okhttp.listener.DisposeDataHandle;
import com.elvaza.im.okhttp.listener.DisposeDataListener;
import com.elvaza.im.okhttp.request.RequestParams;

/**
 * Account calls against route.lua; results reach the listener on the main thread.
 */
public class UMAccountServer {

    /**
     * The listener gets the server's code, or ELVAZA_ERROR when the request fails.
     */
    public void loginfortype(UMLogin umLogin, final LoginResponseListener listener) {
        // Fields are copied one by one; a field added to UMLogin is not sent unless it is copied
        // here too.
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.logintype = umLogin.logintype;
        loginRequest.username = umLogin.username;
        loginRequest.password = umLogin.password;
        RequestParams params = new RequestParams();
        // The whole login is one JSON string in the "data" parameter, e.g.
        // {"logintype":1,"username":"a","password":"b"}; Gson leaves out null fields.
        params.put("data", new Gson().toJson(loginRequest));
        RequestCenter.visitRoute(params, new DisposeDataHandle(new DisposeDataListener<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                UMLoginResponse response = new UMLoginResponse();
                // Any code the server returns is passed through unchanged, not only 0.
                response.code = loginResponse.code;
                listener.onLoginResponse(response);
            }

            @Override
            public void onFailure(Object reasonObj) {
                UMLoginResponse response = new UMLoginResponse();
                // Whatever the failure, the listener gets ELVAZA_ERROR and the reason object is
                // dropped.
                response.code = UmConfigException.ELVAZA_ERROR;
                listener.onLoginResponse(response);
            }
        }, LoginResponse.class));
    }
}
