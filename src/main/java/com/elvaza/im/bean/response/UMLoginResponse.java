package com.elvaza.im.bean.response;

/**
 * Login result; code 0 is success.
 */
public class UMLoginResponse {

    /**
     * Set to UmConfigException.ELVAZA_ERROR when the request itself failed.
     */
    public int code;
}
