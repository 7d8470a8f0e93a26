/*
 * Gson target for each text frame WebSocketClient receives; the message body is in msg and the
 * sender's profile is in umidinfo.
 */
package com.elvaza.im.bean_to_gson.response;

public class ReceivedMessageData {

    public int type;
    public int umid;
    public String cmd;
    public String msgid;
    /**
     * This is the only field WebSocketClient copies into the UMReceiveMessage it passes to
     * observers.
     */
    public String msg;
    public String sendtime;
    public String pid;
    public String op;
    public ReceivedMessageData.UmIdInfo umidinfo;
    public int toumid;

    /**
     * Sender profile read from the nested umidinfo object of the frame.
     */
    public class UmIdInfo {
        public int id;
        public int umid;
        public int istatus;
        public int loginstatus;
        public String sarea;
        public String stel;
        public String sphone;
        public String sumname;
        public String signature;
        public String sumpassword;
        public String stoken;
        public int certmun;
        public String avatar;
        public String gender;
        public String job;
        public String company;
    }
}
