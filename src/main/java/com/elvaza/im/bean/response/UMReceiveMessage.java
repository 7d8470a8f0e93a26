package com.elvaza.im.bean.response;

/**
 * One relayed message as delivered to UMMsgManager's observers.
 */
public class UMReceiveMessage {

    public String message;
}
