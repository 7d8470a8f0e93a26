/*
 * Binds the recognised card number to the current user's umid and shows the outcome. onCreate
 * reads the name and number extras passed by the previous step and an avatar URL from
 * WebPrefUtils. It then sends the bind request and builds the views. Each reply or failure goes to
 * onVisitServer, which hides the progress layout and shows either a success line or a failure line
 * whose reason depends on the result code.
 */
package com.beldano.umgrit.activitys.face;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.beldano.umgrit.R;
import com.beldano.umgrit.bean.IdentityBindBean;
import com.beldano.umgrit.utils.UserConfig;
import com.beldano.umgrit.utils.WebPrefUtils;
import com.beldano.umgrit.web.JsMethodCenter;
import com.elvaza.im.http.request.RequestCenter;
import com.elvaza.im.okhttp.listener.DisposeDataHandle;
import com.elvaza.im.okhttp.listener.DisposeDataListener;
import com.elvaza.im.okhttp.request.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentitySuccessActivity extends BaseTitleActivity {
    private String name;
    private String number;
    private String avatar;
    private TextView tvIdentitySucName;
    private TextView tvIdentitySucNumber;
    private ImageView imgIdentityAvatar;
    private RelativeLayout rlProgress;
    private TextView tvIdentitySuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        number = intent.getStringExtra("number");
        avatar = WebPrefUtils.getString("avatar","");
        // The request is sent before initView, while onVisitServer uses views that initView
        // assigns, so the reply has to be delivered after onCreate returns.
        sendDataToServer();
        initView();
    }

    @Override
    public int setContentView() {
        return R.layout.activity_identity_success;
    }

    @Override
    public int setTitle() {
        return R.string.identity_title;
    }

    public void initView() {
        tvIdentitySucName = contentView.findViewById(R.id.tv_identity_suc_name);
        tvIdentitySucNumber = contentView.findViewById(R.id.tv_identity_suc_number);
        imgIdentityAvatar = contentView.findViewById(R.id.img_identity_avatar);
        rlProgress = contentView.findViewById(R.id.rl_visit_progress);
        tvIdentitySuccess = contentView.findViewById(R.id.tv_identity_success);

        tvIdentitySucName.setText(name);
        tvIdentitySucNumber.setText(number);
        // centerCrop fills the view first, then circleCrop trims the image to a circle.
        RequestOptions options = new RequestOptions().centerCrop().circleCrop();
        Glide.with(this).load(avatar).apply(options).into(imgIdentityAvatar);
    }

    /**
     * @describe 通过控制实名认证接口，发送实名认证的umid和身份证给服务器
     */
    private void sendDataToServer() {
        IdentityBindBean identityBindBean = new IdentityBindBean();
        identityBindBean.identitycard = number;
        identityBindBean.umid = UserConfig.getUmid();
        RequestParams requestParams = new RequestParams();
        String sendData = new Gson().toJson(identityBindBean);
        // The bean is sent as a JSON string under the single parameter data.
        requestParams.put("data", sendData);
        System.out.println("人脸上传-------------------->umid = " + identityBindBean.umid);
        // The user token travels as the Authorization header.
        requestParams.addHeader("Authorization", UserConfig.getUserToken());
        RequestCenter.visitRoute(requestParams,
                new DisposeDataHandle(new DisposeDataListener<String>() {
                    @Override
                    public void onSuccess(String object) {
                        System.out.println("人脸上传-------------------->result = " + object);
                        try {
                            JSONObject jsonObject = new JSONObject(object);
                            // For example, the reply {"status":false,"result":-2} leads to
                            // onVisitServer(false, -2), which shows the umid_already_bind reason.
                            boolean status = jsonObject.getBoolean("status");
                            int result = jsonObject.getInt("result");
                            onVisitServer(status, result);
                        } catch (JSONException e) {
                            // A reply without a boolean "status" or an int "result" counts as a
                            // failed request.
                            e.printStackTrace();
                            onVisitServer(false, -100);
                        }

                    }

                    @Override
                    public void onFailure(Object object) {
                        System.out.println("人脸上传-------------------->error = " + object.toString());
                        // A transport failure uses the same -100 code as an unreadable reply, so
                        // both show the same message.
                        onVisitServer(false, -100);
                    }
                }, String.class));

    }
    public void onVisitServer(boolean status,int result){
        rlProgress.setVisibility(View.GONE);
        // On success the result code is ignored.
        if(status){
            tvIdentitySuccess.setTextColor(Color.BLACK);
            tvIdentitySuccess.setText(getString(R.string.identity_finished));
        }else {
            // A result code without its own branch, for example -5, leaves this empty, so only the
            // identity_failed text is shown.
            String errorStr = "";
            if (result == -1){
                errorStr = getString(R.string.umid_not_found);

            }else if(result == -2){
                errorStr = getString(R.string.umid_already_bind);
            }else if(result == -3){
                errorStr = getString(R.string.idcard_already_bind);
            }else if(result == -100){
                errorStr = getString(R.string.idcard_already_fail);
            }
            tvIdentitySuccess.setTextColor(Color.RED);
            tvIdentitySuccess.setText(getString(R.string.identity_failed) + errorStr);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // JsMethodCenter.init runs each time this screen is destroyed, after the base teardown.
        JsMethodCenter.init();
    }
}
