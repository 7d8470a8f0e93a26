/*
 * Gson target for the login reply: top-level status fields and a token, with the user profile
 * nested under data.
 */
package com.elvaza.im.bean_to_gson.response;

public class LoginResponse {

    public String info;
    public int code;
    public String cmd;
    public String op;
    public String token;
    public ResponseLoginData data;

    @Override
    public String toString() {
        // data is printed with Object's default toString, since ResponseLoginData does not
        // override it.
        return "LoginResponse{" +
                "info='" + info + '\'' +
                ", code=" + code +
                ", cmd='" + cmd + '\'' +
                ", op='" + op + '\'' +
                ", token='" + token + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * This is a non-static inner class, so each instance belongs to an outer LoginResponse.
     */
    public class ResponseLoginData{

        public String umid;
        public String user;
        public String avatar;
        public String sumname;
        public String sphone;
        public String job;
        public long exp;


    }
}
