/*
 * Builds the consent text with a link to the host's privacy page and shows it through
 * InfoDialogUtils, first passing the stored consent flag to the dialog. Agreeing stores the flag,
 * starts the SDKs if the flag was not set before, dismisses the dialog and tells the listener
 * true. Any other button clears the flag and hands the click to the dialog's own handler.
 */
package com.beldano.umgrit.utils;

import android.content.Context;
import android.view.View;

import com.beldano.umgrit.CustomApplication;
import com.beldano.umgrit.config.HostConfig;

/**
 * The privacy consent dialog. The consent is kept in PrefUtils "privacy_agreement"; a
 * skipIfAgreed call is skipped once it is given.
 */
public class PrivateUtils {

    /**
     * The single shared instance, reached through shared().
     */
    static final PrivateUtils INSTANCE = new PrivateUtils();

    public static PrivateUtils shared() {
        return INSTANCE;
    }

    public interface IPrivateResultListener {
        void onPrivateResult(boolean isAgress);
    }

    public void showPrivateDialog(Context ctx, boolean skipIfAgreed, IPrivateResultListener listener) {
        InfoDialogUtils info = InfoDialogUtils.shared();
        // Passes the stored consent to the dialog before it is shown.
        info.setAgreed(PrefUtils.getBoolean("privacy_agreement", false));
        String text = "感谢您使用本应用。我们非常重视您的个人信息和隐私保护，请您在使用前仔细阅读"
                + "<a href=\"" + HostConfig.getHost() + "/privacy.html\">《隐私政策》</a>，"
                + "点击“同意”即表示您已阅读并同意全部条款。";
        info.showDialog(ctx, skipIfAgreed, info.new Data("用户协议与隐私政策", text, "同意", "不同意"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == info.agree) {
                    // Read before the flag is written, so it is true only when consent was
                    // missing.
                    boolean first = !PrefUtils.getBoolean("privacy_agreement", false);
                    info.setAgreed(true);
                    PrefUtils.setBoolean("privacy_agreement", true);
                    // The SDKs start once, on the first agreement.
                    if (first) {
                        CustomApplication.initSDK();
                    }
                    info.Dismiss();
                    if (listener != null) {
                        listener.onPrivateResult(true);
                    }
                } else {
                    // Declining withdraws the consent and ends the app.
                    PrefUtils.setBoolean("privacy_agreement", false);
                    // On decline, the listener is not called.
                    info.onClick(v);
                }
            }
        });
    }
}
