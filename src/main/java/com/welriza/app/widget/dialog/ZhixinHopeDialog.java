/*
 * Prompts the user to open this app's page in an app store. The show time is saved to preferences
 * when the dialog is created, and canShow reads it to allow the prompt again only after 60 days.
 * showDialog only constructs and shows the dialog; it does not check canShow.
 */
package com.welriza.app.widget.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.util.PreferenceUtil;

public class ZhixinHopeDialog extends AlertDialog {
    private View dialogView;
    private Activity context;

    public ZhixinHopeDialog(@NonNull Activity context) {
        super(context, R.style.TransDialog);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialogView = LayoutInflater.from(context).inflate(R.layout.layout_zhixin_hope, null);
        dialogView.findViewById(R.id.btn_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialogView.findViewById(R.id.btn_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                try {
                    Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
                    Intent localIntent = new Intent(Intent.ACTION_VIEW, uri);
                    // NEW_TASK lets the store open in its own task.
                    localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(localIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    App.getInstance().showToast("打开应用商店失败");
                }
            }
        });
        // Written during onCreate, that is on the first show(), not when canShow is called.
        PreferenceUtil.putLong(context, "zhixin_hope_dialog_showtime", System.currentTimeMillis());

        setContentView(dialogView);
  }

    public static void showDialog(Activity context) {
        ZhixinHopeDialog zhixinHopeDialog = new ZhixinHopeDialog(context);
        zhixinHopeDialog.show();
  }

    /**
     * 显示的周期是60天
     */
    public static boolean canShow() {
        // 0 is the default and means the dialog was never shown, which allows showing.
        long showtime = PreferenceUtil.getLong(App.getInstance(), "zhixin_hope_dialog_showtime", 0);
        if (showtime != 0) {
            // The L suffix keeps the product in long: 1000 × 60 × 60 × 24 × 60 = 5,184,000,000 ms,
            // which would overflow an int. The comparison is strict, so exactly 60 days later
            // still returns false.
            if (System.currentTimeMillis() - showtime > 1000L * 60 * 60 * 24 * 60) {
                return true;
            }
            return false;
        }
        return true;
    }
}
