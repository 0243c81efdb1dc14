/*
 * Works like the plain bottom dialog base, but with its own style and tag and no width or height
 * set on the window, so the size comes from the style. Subclasses provide the content view and may
 * override the cancel and dim hooks.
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

public abstract class ZXBottomFullDialog extends ZXBaseDialogFragment {

    public void showDialog(FragmentManager supportFragmentManager) {
        super.show(supportFragmentManager, getDialogTag());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, hence onCreate.
        setStyle(STYLE_NO_TITLE, R.style.ZXBottomFullDialog);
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
        // Only gravity and dim are set, so width and height stay as the style and window defaults
        // give them.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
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
        return "zx_bottom_full_dialog";
    }

    public abstract View createContentView(LayoutInflater inflater, @Nullable ViewGroup container);
}
