/*
 * A modal update prompt that shows a release note and two buttons, each of which closes the dialog
 * and then reports the choice to the given UpDateApkClickInterface. The constructor does all of
 * the setup. It inflates the layout, wires the buttons, makes the dialog non-cancelable and sizes
 * its window against the display of the hosting Activity.
 */
package com.jalvolia.zhengju.cloud.updata;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jalvolia.zhengju.cloud.R;

public class UpDateApkDialog extends Dialog {

    private String updateMsg;
    private UpDateApkClickInterface upDateApkClickInterface;
    private TextView tv_apk_update_mes;

    public UpDateApkDialog(Context context, String updateMsg, UpDateApkClickInterface upDateApkClickInterface) {
        super(context, R.style.UpdataAPKDialog);
        this.updateMsg = updateMsg;
        this.upDateApkClickInterface = upDateApkClickInterface;
        // The context is cast to Activity further down, so passing any other kind of Context
        // throws ClassCastException.
        initIosDialog(context, this);
    }

    private void initIosDialog(Context context, UpDateApkDialog upDateApkDialog) {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.update_apk, null, false);
        Button update_apk_btn = layout.findViewById(R.id.update_apk_btn);
        TextView update_apk_later_btn = layout.findViewById(R.id.update_apk_later_btn);
        tv_apk_update_mes = layout.findViewById(R.id.tv_apk_update_mes);

        update_apk_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback lets the callback open new UI, such as the
                // download progress dialog, without this dialog still on top.
                upDateApkDialog.dismiss();
                upDateApkClickInterface.confirm();
            }
        });
        update_apk_later_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upDateApkDialog.dismiss();
                upDateApkClickInterface.cancel();
            }
        });
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        upDateApkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        upDateApkDialog.setContentView(layout);
        // With cancelling off, the back key and outside taps cannot close the dialog; only the two
        // buttons can.
        upDateApkDialog.setCancelable(false);
        Window dialogWindow = upDateApkDialog.getWindow();
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The window is 80% of the display height and 70% of its width. For example, a 1080x1920
        // display gives 756 by 1536 pixels, truncated by the int cast.
        lp.height = (int) (d.getHeight() * 0.8);
        lp.width = (int) (d.getWidth() * 0.7);
        dialogWindow.setAttributes(lp);

        if (updateMsg != null && !updateMsg.isEmpty()) {
            // Turns each literal two-character backslash-n in the server text into a real line
            // break. A null or empty message falls back to the built-in text.
            tv_apk_update_mes.setText(updateMsg.replace("\\n", "\n"));
        } else {
            tv_apk_update_mes.setText("为了给大家提供更好的服务，程序猿小弟快马加鞭，夜以继日的努力，新版本终于上架了。点击“立即更新”，产品换新颜！亲，快点更新我吧~");
        }
    }

}
