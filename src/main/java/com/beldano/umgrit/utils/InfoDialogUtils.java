/*
 * Shows a shared agreement dialog that cannot be cancelled, and remembers whether the user agreed.
 * showDialog inflates the layout and fills it from a Data holder: the title, an HTML body with
 * tappable links, and the two button labels. If the caller passes no listener, the singleton's
 * onClick handles the buttons: cancel kills the process, and agree sets agreed and dismisses the
 * dialog. The agreed flag lives only in the singleton's memory, and getAgreed and setAgreed read
 * or override it.
 */
package com.beldano.umgrit.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Process;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.beldano.umgrit.R;

public class InfoDialogUtils implements View.OnClickListener{

    /**
     * Holds the dialog from the last showDialog call; onClick and Dismiss act on it, so they need
     * showDialog to have run first.
     */
    Dialog dialog ;
    static final InfoDialogUtils INSTANCE = new InfoDialogUtils();
    public static InfoDialogUtils shared () {
        return INSTANCE ;
    }
    public Button cancle;
    public Button agree ;

    boolean agreed = false ;

    public void showDialog(Context ctx, boolean skipIfAgreed, Data data, View.OnClickListener listener) {

        // Only a skipIfAgreed call is skipped after agreement; other calls show the dialog
        // again.
        if(skipIfAgreed && agreed) {
            return;
        }

        View dialogView = LayoutInflater.from(ctx).inflate(R.layout.dialog_xieyi_yinsi_style, null);


        TextView title = dialogView.findViewById(R.id.tv_title);

        title.setText(data.title);


        TextView content = dialogView.findViewById(R.id.tv_content);
        content.setText(Html.fromHtml(data.text));

        content.setMovementMethod(LinkMovementMethod.getInstance());
        cancle = dialogView.findViewById(R.id.tv_cancle);
        cancle.setText(data.cancelText);

        agree = dialogView.findViewById(R.id.tv_agree);
        agree.setText(data.agreeText);


        // When a listener is given, these buttons no longer change agreed or dismiss the dialog,
        // so the caller has to do both itself, for example through setAgreed and Dismiss.
        if (listener == null) {
            // 点击
            cancle.setOnClickListener(this);
            agree.setOnClickListener(this);
        } else{
            cancle.setOnClickListener(listener);
            agree.setOnClickListener(listener);
        }

        // Back presses and outside taps do not close the dialog, so only the buttons or Dismiss
        // can close it.
        dialog = new AlertDialog
                .Builder(ctx)
                .setView(dialogView)
                .setCancelable(false).show();

        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值

        p.width = 800;

        p.height = 800;

        dialog.getWindow().setAttributes(p);     //设置生效
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onClick(View v) {
        if(v == cancle){
            agreed = false;
            Process.killProcess(Process.myPid());

        }else if(v == agree) {
            agreed = true;
            dialog.dismiss();

        }

    }

    public boolean getAgreed() {
        return agreed;
    }

    public void setAgreed(boolean agreed) {
        this.agreed = agreed;
    }
    public void Dismiss() {
        dialog.dismiss();
    }

    /**
     * Data is an inner non-static class, so it is created through an instance, as in
     * InfoDialogUtils.shared().new Data(...); its constructor takes agreeText before cancelText.
     */
    public class Data {

        public String title ;
        public String text ;
        public String cancelText ;
        public String agreeText ;

        public Data(String title, String text, String agreeText, String cancelText) {

            this.title = title ;
            this.text = text ;
            this.agreeText = agreeText ;
            this.cancelText = cancelText;
        }
    }
}
