/*
 * Gson target for the logout reply, holding code, cmd, msg and op fields.
 */
package com.elvaza.im.bean_to_gson.response;

public class LogoutResponse {

    public int code;
    public String cmd;
    public String msg;
    public String op;
}
