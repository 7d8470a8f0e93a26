/*
 * A test screen with three button handlers. login sends a fixed account login and shows the
 * returned code in a toast. requeWXPay posts an order JSON to "index.php" and stores the parsed
 * WXPayBean in a field. startWXPay reads that field to build a PayReq and sends it through the
 * application's WeChat API object. Because the field is shared, startWXPay has nothing to send
 * until a requeWXPay call has succeeded.
 */
package com.beldano.umgrit.activitys;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.beldano.umgrit.CustomApplication;
import com.beldano.umgrit.R;
import com.beldano.umgrit.bean.WXPayBean;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.elvaza.im.app.ElvaZa;
import com.elvaza.im.bean.request.UMLogin;
import com.elvaza.im.bean.response.UMLoginResponse;
import com.elvaza.im.http.request.RequestCenter;
import com.elvaza.im.okhttp.listener.DisposeDataHandle;
import com.elvaza.im.okhttp.listener.DisposeDataListener;

import org.json.JSONObject;

public class NodeTestActivity extends AppCompatActivity {
    private WXPayBean wxPayBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_node_test);

    }

    public void login(View v) {
        UMLogin umLogin = new UMLogin();
        // The callback shows only the numeric response code, converted to text by concatenation.
        umLogin.logintype = 0;
        umLogin.username = "10000000000";
        umLogin.password = "PASSWORD_PLACEHOLDER";
        ElvaZa.getUMAccountServer().loginfortype(umLogin, (UMLoginResponse umLoginResponse) ->
                Toast.makeText(NodeTestActivity.this, umLoginResponse.code + "", Toast.LENGTH_SHORT).show());
    }

    public void requeWXPay(View v) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", "1000000000");
            jsonObject.put("money_value", "0.01");
            // The order number is the current time in milliseconds as a string, so taps in
            // different milliseconds produce different order numbers.
            jsonObject.put("order_no", System.currentTimeMillis() + "");
            jsonObject.put("pay_type", "APP");
        } catch (Exception e) {
        }

        // The handle is given WXPayBean.class together with the listener, and onSuccess receives a
        // WXPayBean.
        RequestCenter.postJson("index.php", jsonObject.toString(), new DisposeDataHandle(new DisposeDataListener<WXPayBean>() {
            @Override
            public void onSuccess(WXPayBean wxPayBean) {
                // Kept for startWXPay; until this runs the field stays null and startWXPay only
                // says so.
                NodeTestActivity.this.wxPayBean = wxPayBean;
            }

            @Override
            public void onFailure(Object reasonObj) {
                // String concatenation turns the reason into text, so a null reason is shown as
                // "null".
                Toast.makeText(NodeTestActivity.this, reasonObj + "", Toast.LENGTH_SHORT).show();
            }
        },WXPayBean.class));
    }

    public void startWXPay(View v){
        // This guard stops the pay thread from dereferencing a missing bean; the toast asks the
        // user to fetch the order first.
        if (wxPayBean == null) {
            Toast.makeText(this, "请先获取支付订单", Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(() -> {
            //创建支付请求对象
            PayReq req = new PayReq();
            //注册appId
            req.appId = getString(R.string.WX_APPID);
            // Each PayReq field is copied from the bean's jsonData; a null jsonData would throw
            // inside the background thread.
            req.partnerId = wxPayBean.jsonData.partnerid;
            req.prepayId = wxPayBean.jsonData.prepayid;
            req.packageValue = wxPayBean.jsonData.packageX;
            req.nonceStr = wxPayBean.jsonData.noncestr;
            // The timestamp is converted to text by concatenation because the request field is a
            // String.
            req.timeStamp = wxPayBean.jsonData.timestamp + "";
            req.sign = wxPayBean.jsonData.sign;
            CustomApplication.getWxapi().sendReq(req);

        }).start();
    }
}
