/*
 * Shows an app-update prompt in a transparent-styled AlertDialog whose content is inflated in
 * onCreate, with an update button and a not-now text. Neither control closes the dialog by itself:
 * each passes the dialog to its listener, which decides whether to dismiss it. The scroll view
 * that holds the content text is capped in height after its first layout. Views are looked up only
 * in onCreate, which runs on the first show(), so the text setters work only after that.
 */
package com.welriza.app.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welriza.app.R;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.util.DeviceUtils;

public class UpdateDialog extends androidx.appcompat.app.AlertDialog {
    private Context context;
    private View dialogView;
    private TextView titleView, contentView;
    private Button updateBtn;
    /**
     * Either listener may stay null; a tap on its control then does nothing and the dialog stays
     * open.
     */
    private OnUpdateClickListener onUpdateClickListener;
    private OnCancelClickListener onCancelClickListener;
    private ScrollView scrollView;
    private TextView notNowTv;

    public UpdateDialog(@NonNull Context context) {
        super(context, R.style.TransDialog);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated with a null parent, so the root's own size attributes are ignored and the width
        // is instead passed explicitly to setContentView below.
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
        scrollView = dialogView.findViewById(R.id.scroll_view);
        // Runs after a layout pass, once the scroll view's real height is known. If it is taller
        // than 250dp (converted to pixels), it is clamped to 250dp so long text scrolls; otherwise
        // it is set to wrap content. The listener removes itself in both branches, so later text
        // changes do not apply the cap again.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (scrollView.getHeight() > DensityUtil.dp2px(context, 250)) {
                    ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
                    layoutParams.height = DensityUtil.dp2px(context, 250);
                    scrollView.setLayoutParams(layoutParams);
                    scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    scrollView.setLayoutParams(layoutParams);
                    scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        titleView = dialogView.findViewById(R.id.title);
        contentView = dialogView.findViewById(R.id.content);
        updateBtn = dialogView.findViewById(R.id.btn_confirm);
        notNowTv = dialogView.findViewById(R.id.tv_cancel);

        // Passes UpdateDialog.this rather than the view, so the listener can dismiss or keep the
        // dialog.
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onUpdateClickListener != null) {
                    onUpdateClickListener.onUpdate(UpdateDialog.this);
                }
            }
        });
        notNowTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCancelClickListener != null) {
                    onCancelClickListener.onCancel(UpdateDialog.this);
                }
            }
        });

        // The width is 80% of the screen width, so a 1080px wide screen gives 864px.
        Point point = DeviceUtils.getScreenSize();
        setContentView(dialogView, new ViewGroup.LayoutParams((int) (point.x * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public UpdateDialog setOnUpdateClickListener(OnUpdateClickListener onUpdateClickListener) {
        this.onUpdateClickListener = onUpdateClickListener;
        return this;
    }

    public UpdateDialog setOnCancelClickListener(OnCancelClickListener onCancelClickListener) {
        this.onCancelClickListener = onCancelClickListener;
        return this;
    }

    /**
     * titleView is null until onCreate has run, so this setter and the other text setters need
     * show() to have been called first. This String overload returns the dialog for chaining.
     */
    public UpdateDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }


    /**
     * Sets the label of the not-now text, which acts as the cancel control.
     */
    public UpdateDialog setCancelText(String text) {
        notNowTv.setText(text);
        return this;
    }

    public UpdateDialog setContent(String content) {
        contentView.setText(content);
        return this;
    }

    public interface OnUpdateClickListener {
        void onUpdate(Dialog dialog);
    }

    public interface OnCancelClickListener {
        void onCancel(Dialog dialog);
    }


}
