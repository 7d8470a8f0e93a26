package com.elvaza.im.listener;

import com.elvaza.im.bean.response.UMSendMsgResponse;

/**
 * Callback for a finished send-message request, given the UMSendMsgResponse result.
 */
public interface SendMsgResponseListener {
    void onSendMsgResponse(UMSendMsgResponse err);
}
