/*
 * Starts in-app payments. Each start method builds a JSON order holding the user id, the amount,
 * an order number taken from the current time, and a pay type, posts it with RequestCenter, and
 * hands the reply to the matching payment SDK. The WeChat path fills a PayReq from the WXPayBean
 * reply and sends it through CustomApplication's static WeChat handle, so pinitSDK must have run
 * first. The Alipay path gives the returned order string to PayTask on a worker thread and posts
 * the result map back through mHandler, which passes the status on to the web page through
 * JsMethodCenter. The single instance is obtained with getInstance.
 */
package com.beldano.umgrit;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.beldano.umgrit.bean.WXPayBean;
import com.beldano.umgrit.web.JsMethodCenter;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.elvaza.im.http.request.RequestCenter;
import com.elvaza.im.okhttp.listener.DisposeDataHandle;
import com.elvaza.im.okhttp.listener.DisposeDataListener;

import java.util.Map;

import org.json.JSONObject;

public class PayHelper {
    /**
     * Holder is loaded only on the first call, so INSTANCE is created once, lazily, and class
     * loading makes that creation thread-safe.
     */
    public static PayHelper getInstance(){
        return PayHelper.Holder.INSTANCE;
    }
    private static class Holder {
        private static final PayHelper  INSTANCE = new PayHelper();
    }
    // 获取微信支付参数
    public void startWeixinPay(Context context,String moneyValue,String userId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("user_id",userId);
            obj.put("money_value",moneyValue);
            // The order number is the current epoch time in milliseconds as a decimal string, so
            // two calls within the same millisecond produce the same number.
            obj.put("order_no",System.currentTimeMillis()+"");
            obj.put("pay_type","APP");
        } catch (Exception ex) {
            ;
        }
        RequestCenter.postJson("index.php", obj.toString(), new DisposeDataHandle(new DisposeDataListener<WXPayBean>() {
            @Override
            public void onSuccess(WXPayBean res) {
                // sendReq runs on a new thread rather than on the thread that delivered the reply.
                new Thread(()->{
                    PayReq request = new PayReq();
                    request.appId = context.getString(R.string.WX_APPID);
                    // Every field except appId comes from res.jsonData: packageX fills
                    // packageValue, and the numeric timestamp is turned into a string.
                    request.partnerId = res.jsonData.partnerid;
                    request.prepayId= res.jsonData.prepayid;
                    request.packageValue = res.jsonData.packageX;
                    request.nonceStr= res.jsonData.noncestr;
                    request.timeStamp= res.jsonData.timestamp + "";
                    request.sign = res.jsonData.sign;
                    CustomApplication.getWxapi().sendReq(request);
                }).start();
            }

            @Override
            public void onFailure(Object reasonObj) {
                Toast.makeText(context,"支付失败",Toast.LENGTH_SHORT).show();
            }
        },WXPayBean.class));

    }
    // 获取支付宝支付参数
    public void startAliPay(Context context,String moneyValue,String userId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("user_id",userId);
            obj.put("money_value",moneyValue);
            obj.put("order_no",System.currentTimeMillis()+"");
            obj.put("pay_type","app");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        RequestCenter.postJson("alipayzf.php", obj.toString(), new DisposeDataHandle(new DisposeDataListener<String>() {
            @Override
            public void onSuccess(String res) {
                // The reply body is passed unchanged as the order info string for the payment SDK.
                alipay(context,res);
            }

            @Override
            public void onFailure(Object reasonObj) {
                Toast.makeText(context,reasonObj.toString(),Toast.LENGTH_SHORT).show();
            }
        },String.class));

    }
    /**
     * The only message type mHandler acts on. Any other what value falls to default and is
     * ignored.
     */
    private static final int SDK_PAY_FLAG = 0;

    private void alipay(Context context,String orderInfo) {

        final Runnable payRunnable = ()-> {
            // The Context is cast to Activity, so startAliPay must be given an Activity, or the
            // worker thread throws ClassCastException.
            PayTask alipay = new PayTask((Activity)context);
            // payV2 blocks until the payment ends, which is why this runs on payThread; the result
            // map is then posted to mHandler.
            Map<String, String> result = alipay.payV2(orderInfo, true);
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            mHandler.sendMessage(msg);
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * PayHelper instance, so payment results are handled on that thread.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // Only the result status is passed to the page.
                    JsMethodCenter.getAliPayData(resultStatus);

                    break;
                }

                default:
                    break;
            }
        }
    };
}
