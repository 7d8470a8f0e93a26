/*
 * Drives the ID card screen, using the button label as its only state. While it reads 拍摄, a click
 * captures a photo; a photo can also be picked from the gallery and comes back through
 * onActivityResult. Both paths meet in getIdCardData, which reads the card and chains to
 * registerFace, each callback switching to the UI thread before touching views. rlProgress is
 * shown when work starts, and hidden on a failed read or once registration answers. Only an
 * accepted registration changes the label to 下一步, and the next click then hands off.
 */
package com.beldano.umgrit.activitys.face;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldano.umgrit.R;
import com.beldano.umgrit.baiduface.BaiduAIUtil;
import com.beldano.umgrit.bean.IDCardBean;
import com.beldano.umgrit.cameratest.AutoFitTextureView;
import com.beldano.umgrit.cameratest.CameraTools;
import com.beldano.umgrit.ui.view.TextureVideoViewOutlineProvider;
import com.beldano.umgrit.utils.FileUtils;
import com.beldano.umgrit.utils.UriTofilePath;
import com.beldano.umgrit.utils.ViewCalculateUtil;

/**
 * First identity step: captures or picks an ID card photo, reads it through BaiduAIUtil, then
 * registers the face under the card number; 下一步 passes the name and number on to
 * IdentitySuccessActivity.
 */
public class IdentityStepOneActivity extends BaseTitleActivity implements View.OnClickListener {
    /**
     * Request code that onActivityResult checks to recognise the gallery pick.
     */
    private static final int FILECHOOSER_RESULTCODE = 100;
    private CameraTools cameraTools;
    private AutoFitTextureView textureView;
    private TextView btnStepOne;
    private TextView tvIDCardName;
    private TextView tvIDCardNumber;
    private RelativeLayout rlProgress;

    private boolean isSelectLocalPicture = false;//选择本地图片上传为true,拍照保存为false

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This initView belongs to this class; the base class's initView is private, so both run,
        // and contentView is already inflated by the time this one is called.
        initView();
    }

    public void initView() {
        textureView = contentView.findViewById(R.id.texture_view);
        btnStepOne = contentView.findViewById(R.id.btn_step_one);
        tvIDCardName = contentView.findViewById(R.id.tv_idcard_name);
        tvIDCardNumber = contentView.findViewById(R.id.tv_idcard_number);

        textureView.setOutlineProvider(new TextureVideoViewOutlineProvider(10));
        textureView.setClipToOutline(true);
        cameraTools = new CameraTools(this);
        cameraTools.setTextureView(textureView);

        btnStepOne.setOutlineProvider(new TextureVideoViewOutlineProvider(10));
        btnStepOne.setClipToOutline(true);
        btnStepOne.setOnClickListener(this);

        // These lookups go through the activity window, which by now also holds the inflated
        // content.
        rlProgress = findViewById(R.id.rl_progress);
        findViewById(R.id.tv_select_local_pic).setOnClickListener(this);
        setViewSize();
    }

    /***
     * 设置控件大小
     */
    public void setViewSize() {
        ImageView imgIdentifyHeader = findViewById(R.id.img_identify_header);
        ViewCalculateUtil.setViewLayoutParam(imgIdentifyHeader, 1080, 224, 0, 0, 0, 0);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_identity_step_one_test;
    }

    @Override
    public int setTitle() {
        return R.string.identity_title;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_step_one:
                // Any label other than these two makes the click do nothing.
                if (btnStepOne.getText().equals("拍摄")) {
                    FileUtils.deleteAllPic(this);
                    rlProgress.setVisibility(View.VISIBLE);
                    cameraTools.takePicture(idCardPath -> {
                        runOnUiThread(() -> {
                            getIdCardData(idCardPath);
                        });
                    });
                } else if (btnStepOne.getText().equals("下一步")) {
                    // finishCapture is called only when the photo came from the gallery path.
                    if (isSelectLocalPicture) {
                        cameraTools.finishCapture();
                    }
                    // The next screen gets the text currently shown in the labels, not the
                    // recognised bean.
                    startActivity(new Intent(this, IdentitySuccessActivity.class)
                            .putExtra("name", tvIDCardName.getText().toString())
                            .putExtra("number", tvIDCardNumber.getText().toString()));
                    // Finished so that going back does not return to the capture step.
                    finish();
                }
                break;
            case R.id.tv_select_local_pic:
                //从本地选取图片
                selectLocalPicture();
                break;
        }
    }

    /***
     *获取身份证信息
     */
    public void getIdCardData(String path) {
        BaiduAIUtil.getIdcardByFilePath(path, (IDCardBean bean) -> {
            runOnUiThread(() -> {
                // A null bean means the card was not read. The camera is re-initialised and the
                // label stays on 拍摄, so the user can capture again.
                if (bean != null) {
                    tvIDCardName.setText(bean.name);
                    tvIDCardNumber.setText(bean.idNumber);
                    // The same image is registered, keyed by the card number that was just read.
                    registerFace(path, bean.idNumber);
                } else {
                    Toast.makeText(this, "身份证识别失败", Toast.LENGTH_SHORT).show();
                    cameraTools.init();
                    rlProgress.setVisibility(View.GONE);
                }
            });
        });
    }

    /***
     *注册人脸库
     */
    public void registerFace(String path, String idCardNumber) {
        BaiduAIUtil.registerFace(path, idCardNumber, (long code) -> {
            runOnUiThread(() -> {
                rlProgress.setVisibility(View.GONE);
                // Codes 0 and 223105 both advance. Any other code, for example 1, only hides the
                // progress and leaves the label on 拍摄.
                if (code == 0 || code == 223105) {
                    btnStepOne.setText("下一步");
                }
            });
        });
    }

    /***
     * 从本地选取图片
     */
    public void selectLocalPicture() {
        // Asks for any openable image through a system chooser; the result comes back under
        // FILECHOOSER_RESULTCODE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "File Browser"), FILECHOOSER_RESULTCODE);
    }

    /***
     * 从本地选取图片返回后，按路径识别身份证
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // A cancelled pick normally returns no intent, and the screen is then left unchanged.
            if (intent == null) return;
            try {
                // Set before the path is resolved, and cleared again if resolving throws.
                isSelectLocalPicture = true;
                String path = UriTofilePath.getFilePathByUri(this, intent.getData());
                getIdCardData(path);
                rlProgress.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ex.printStackTrace();
                isSelectLocalPicture = false;
                Toast.makeText(this, "身份证识别失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
