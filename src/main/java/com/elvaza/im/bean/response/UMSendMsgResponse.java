package com.elvaza.im.bean.response;

/**
 * Send-message result handed to SendMsgResponseListener.
 */
public class UMSendMsgResponse {
}
