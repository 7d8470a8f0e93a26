package com.elvaza.im.listener;

import com.elvaza.im.bean.response.UMLoginResponse;

/**
 * Callback for a finished login request, given the UMLoginResponse result.
 */
public interface LoginResponseListener {
    void onLoginResponse(UMLoginResponse err);
}
