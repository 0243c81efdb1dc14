/*
 * Base dialog fragment docked at the bottom of the screen at full width. The height comes from
 * getDialogHeight, the dim is 0.2 and an outside touch cancels it, unless subclasses override
 * those hooks. Subclasses provide the view in createContentView, and showDialog uses getDialogTag
 * as the fragment tag.
 */
package com.welriza.app.widget;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.welriza.app.R;

public abstract class ZXBottomDialog extends ZXBaseDialogFragment {

    public void showDialog(FragmentManager supportFragmentManager) {
        super.show(supportFragmentManager, getDialogTag());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, which is why it runs in
        // onCreate.
        setStyle(STYLE_NO_TITLE, R.style.ZXBottomDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);       //隐藏标题
        getDialog().setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        return createContentView(inflater, container);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists by onStart, so the attributes set here override those from the
        // style.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = getDialogHeight();
        params.dimAmount = getDimAmount();
        window.setAttributes(params);
    }

    public boolean isCanceledOnTouchOutside() {
        return true;
    }

    public float getDimAmount() {
        return 0.2f;
    }

    public String getDialogTag() {
        return "zx_bottom_dialog";
    }

    public int getDialogHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public abstract View createContentView(LayoutInflater inflater, @Nullable ViewGroup container);
}
