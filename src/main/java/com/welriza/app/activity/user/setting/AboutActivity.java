package com.welriza.app.activity.user.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welriza.app.R;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.BrowerActivity;
import com.welriza.app.widget.TitleBar;

import java.util.Calendar;

public class AboutActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        //设置顶部栏
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.Mode.TITLE);
        // The right icon is set to 0 and onRightClick below is empty, so only the left button does
        // anything.
        titleBar.setRightIcon(0);
        titleBar.setTitle("关于晨光");
        titleBar.setClickListener(new TitleBar.ClickListener() {
            @Override
            public void onRightClick(View view) {

            }

            @Override
            public void onLeftClick(View view) {
                finish();
            }
        });
        TextView tvVersion = findViewById(R.id.tv_version);
        tvVersion.setText(getResources().getString(R.string.app_name) + "  " + getVersionName());
        TextView copyright = findViewById(R.id.text1);
        copyright.setText(getString(R.string.copyright, Calendar.getInstance().get(Calendar.YEAR)));

        //设置协议跳转链接
        TextView tvProtocol = findViewById(R.id.tv_protocol);
        // The span ranges below count characters in this text. The first bracketed title is 8
        // characters (indices 0 to 7) and the second is 6 (8 to 13), giving ranges 0–8 and 8–14
        // with exclusive ends. Changing either title means changing these offsets.
        SpannableString spannableString = new SpannableString("" + "《晨光用户协议》" + "" + "《隐私政策》");
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                BrowerActivity.start(activityContext, "https://zt.portal.example/terms/agreement/201806/");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the link colour from the default drawing but removes the underline.
                ds.setUnderlineText(false);
            }
        }, 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                BrowerActivity.start(activityContext, "https://zt.portal.example/terms/privacy/201806/");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvProtocol.setText(spannableString);
        // Without LinkMovementMethod the spans still render, but taps never reach their onClick.
        tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 获取版本号
     */
    private String getVersionName() {
        PackageInfo info = null;
        PackageManager packageManager = getPackageManager();
        try {
            info = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the package lookup fails, the exception is only printed and "0.0" is shown in place
        // of a version.
        return info == null ? "0.0" : info.versionName;
    }

}
