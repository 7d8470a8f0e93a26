/*
 * Gson target for the send-message reply, carrying only code, cmd and op.
 */
package com.elvaza.im.bean_to_gson.response;

public class SendMsgResponse {

    public int code;
    public String cmd;
    public String op;
}
