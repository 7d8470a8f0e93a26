package com.elvaza.im.bean_to_gson.request;

/**
 * Login as sent to route.lua, serialised by Gson into the "data" parameter.
 */
public class LoginRequest {

    /**
     * Field names are the JSON keys Gson writes; renaming one changes the request.
     */
    public int logintype;
    public String username;
    public String password;
}
