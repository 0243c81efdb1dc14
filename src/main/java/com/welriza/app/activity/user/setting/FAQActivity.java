/*
 * Shows a static help screen: a title bar whose left button closes it, and one text view filled
 * with three numbered question-and-answer items built as an HTML string. start opens it from any
 * Context, and onCreate does all of the setup.
 */
package com.welriza.app.activity.user.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welriza.app.R;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.widget.TitleBar;

public class FAQActivity extends BaseActivity {
    /**
     * Sends a plain explicit Intent with no extras. No new-task flag is added, so callers are
     * expected to pass an Activity context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, FAQActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.Mode.TITLE);
        titleBar.setTitle("常见问题");
        // The right icon is set to 0 and onRightClick is empty, so only the left button reacts.
        titleBar.setRightIcon(0);
        titleBar.setClickListener(new TitleBar.ClickListener() {
            @Override
            public void onRightClick(View v) {

            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }
        });
        TextView tvContent = findViewById(R.id.tv_content);
        // Each item is a bold question followed by a paragraph answer. The numbering is typed into
        // the question text, so adding or reordering items means renumbering them by hand.
        StringBuilder html = new StringBuilder();
        html.append("<strong style=\"font-size:20px\">").append("1. 在手机上如何进行签到？").append("</strong>")
                .append("<p style=\"font-size:20px\">").append("点击底部栏目中的「个人」，如果当前未签过到，在右上角点击签到。").append("</p>");
        html.append("<strong style=\"font-size:20px\">").append("2. 如何离线缓存视频？").append("</strong>")
                .append("<p style=\"font-size:20px\">").append("进入知识点后，点击视频窗口下方的下载按钮即可离线视频，随后可以在「个人」中的「离线」里，查看和管理已离线的视频。").append("</p>");
        html.append("<strong style=\"font-size:20px\">").append("3. 遇到Bug如何反馈？").append("</strong>")
                .append("<p style=\"font-size:20px\">").append("点击「个人」中「设置」里的提交反馈，详细说明操作步骤及Bug现象进行提交，也欢迎在上面提出对我们软件的意见及优化建议。").append("</p>");
        // The fromHtml overload that takes flags exists only from API 24 (N), so older devices use
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvContent.setText(Html.fromHtml(html.toString(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            tvContent.setText(Html.fromHtml(html.toString()));
        }
    }
}
