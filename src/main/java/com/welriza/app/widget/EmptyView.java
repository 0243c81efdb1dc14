/*
 * Shows a placeholder with a top icon and one line of text when a page has no content; it stays
 * hidden until show is called.
 */
package com.welriza.app.widget;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.welriza.app.R;
import com.welriza.app.activity.App;

/**
 * 页面内容为空时, 显示一个图标和一行文字.
 */
public class EmptyView {

    private View view;  // emptyView 的表示;
    private TextView textView;  // emptyView 的内容视图;

    public EmptyView(View view) {
        this.view = view;
        textView = (TextView) view.findViewById(R.id.iv_empty);
        this.view.setVisibility(View.GONE);
    }

    public void hide() {
        view.setVisibility(View.GONE);
    }

    public void show(@DrawableRes int iconId, String content) {

        // The drawable is loaded through the application's resources, so iconId must name a real
        // drawable or the lookup throws.
        Drawable drawable = App.getInstance().getResources().getDrawable(iconId);
        // 只设置上方图标。
        textView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        textView.setText(content);
        textView.setVisibility(View.VISIBLE);
        view.setVisibility(View.VISIBLE);
    }

}
