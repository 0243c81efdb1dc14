/*
 * Pull-to-refresh header for the cube ptr library: a full-width, wrap-content horizontal
 * LinearLayout holding one centred 40dp icon. Each of the three constructors calls initView after
 * the superclass constructor, so the icon is present however the view is created. Every
 * PtrUIHandler callback is empty, so the header looks the same through prepare, begin, position
 * change, complete and reset.
 */
package com.welriza.app.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welriza.app.R;
import com.welriza.app.util.DensityUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class ZXRefreshHeaderView extends LinearLayout implements PtrUIHandler {


    private ImageView iconView;


    public ZXRefreshHeaderView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Replaces any layout params given earlier with MATCH_PARENT width and WRAP_CONTENT height, so
     * the header's height follows the icon's 40dp size.
     */
    private void initView(Context context) {
        setGravity(Gravity.CENTER);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);

        iconView = new ImageView(context);
        iconView.setImageResource(R.drawable.icon_collection);
        // dp2px converts the 40dp side to pixels for the current screen density, giving a square
        // icon.
        iconView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dp2px(context, 40.0F), DensityUtil.dp2px(context, 40.0F)));
        addView(iconView);

    }

    public ZXRefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ZXRefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Left empty, like the other callbacks, so the icon does not change while the frame prepares,
     * refreshes, moves or resets.
     */
    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {

    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {

    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {

    }
}
