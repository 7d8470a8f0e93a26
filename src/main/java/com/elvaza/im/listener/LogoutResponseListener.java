package com.elvaza.im.listener;

import com.elvaza.im.bean.response.UMLogoutResponse;

/**
 * Callback for a finished logout request, given the UMLogoutResponse result.
 */
public interface LogoutResponseListener {
    void onLogoutResponse(UMLogoutResponse err);
}
