/*
 * Creates its frame and shadow view in code. The shadow is a band 3 dp high whose GradientDrawable
 * fades from translucent black to transparent. setViewType moves the band to the top or bottom of
 * the frame and flips the fade so the dark edge touches the frame's edge. The other setters resize
 * the frame, inset the band sideways, or push the frame down.
 */
package com.welriza.app.widget.common_adapter_vh;

import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacer row between cards that draws a soft shadow band: view type 0 hangs the shadow below the
 * card above it, any other type puts it above the card below.
 */
public class CommonShadowVH extends RecyclerView.ViewHolder {

    private static final int SHADOW_COLOR = 0x22000000;

    private final View shadow;

    private CommonShadowVH(@NonNull View itemView, View shadow) {
        super(itemView);
        this.shadow = shadow;
    }

    public static CommonShadowVH create(ViewGroup parent) {
        FrameLayout frame = new FrameLayout(parent.getContext());
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View shadow = new View(parent.getContext());
        // Band height in pixels from screen density: 3 dp at density 2.0 is 6 px.
        int band = Math.round(3 * parent.getResources().getDisplayMetrics().density);
        frame.addView(shadow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, band, Gravity.TOP));
        CommonShadowVH vh = new CommonShadowVH(frame, shadow);
        // Type 0 is applied by default, so the band has its gradient before the first bind.
        vh.setViewType(0);
        return vh;
    }

    public void setViewType(int viewType) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) shadow.getLayoutParams();
        GradientDrawable.Orientation orientation;
        // Type 0 sits at the top and is darkest there; every other value moves the band to the
        // bottom and makes it darkest there.
        if (viewType == 0) {
            params.gravity = Gravity.TOP;
            orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        } else {
            params.gravity = Gravity.BOTTOM;
            orientation = GradientDrawable.Orientation.BOTTOM_TOP;
        }
        shadow.setLayoutParams(params);
        shadow.setBackground(new GradientDrawable(orientation, new int[]{SHADOW_COLOR, 0}));
    }

    /**
     * Sets the spacer's height; the band keeps its own 3 dp height inside it.
     */
    public void setHeight(int height) {
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        params.height = height;
        itemView.setLayoutParams(params);
    }

    public void setSideMargin(int margin) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) shadow.getLayoutParams();
        params.leftMargin = margin;
        params.rightMargin = margin;
        shadow.setLayoutParams(params);
    }

    public void setTopMargin(int margin) {
        // RecyclerView.LayoutParams extends MarginLayoutParams, so this cast holds for the params
        // set in create.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        params.topMargin = margin;
        itemView.setLayoutParams(params);
    }
}
