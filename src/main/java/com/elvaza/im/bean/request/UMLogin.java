package com.elvaza.im.bean.request;

/**
 * Login handed to UMAccountServer.loginfortype.
 */
public class UMLogin {

    /**
     * Copied unchanged into LoginRequest.
     */
    public int logintype;
    public String username;
    public String password;
}
