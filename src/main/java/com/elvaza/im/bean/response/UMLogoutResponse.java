package com.elvaza.im.bean.response;

/**
 * Logout result handed to LogoutResponseListener.
 */
public class UMLogoutResponse {
}
