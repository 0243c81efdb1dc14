// Stand-in for SuperTextView's com.coorchice.library.SuperTextView (library not served):
// a TextView that keeps its corner radius, corner switches, solid and stroke colours and stroke
// width, and draws them as a GradientDrawable background.
package com.coorchice.library;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class SuperTextView extends TextView {
    private float corner;
    private boolean leftTopCornerEnable;
    private boolean leftBottomCornerEnable;
    private int solid;
    private float strokeWidth;
    private int strokeColor;
    private final GradientDrawable background = new GradientDrawable();

    public SuperTextView(Context context) {
        super(context);
        updateBackground();
    }

    /**
     * Only TextView receives the attrs here; this stub reads none of SuperTextView's own XML
     * attributes, such as corner or solid, unlike the library, which applies them.
     */
    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateBackground();
    }

    public SuperTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateBackground();
    }

    private void updateBackground() {
        // with no corner switched on every corner is rounded; otherwise only the ones switched on
        if (leftTopCornerEnable || leftBottomCornerEnable) {
            float lt = leftTopCornerEnable ? corner : 0;
            float lb = leftBottomCornerEnable ? corner : 0;
            background.setCornerRadii(new float[]{lt, lt, 0, 0, 0, 0, lb, lb});
        } else {
            background.setCornerRadius(corner);
        }
        background.setColor(solid);
        // The float width is cast to int, so a width of 1.5 draws a 1-pixel stroke.
        background.setStroke((int) strokeWidth, strokeColor);
        setBackground(background);
        invalidate();
    }

    public SuperTextView setCorner(float corner) {
        this.corner = corner;
        updateBackground();
        return this;
    }

    public SuperTextView setLeftTopCornerEnable(boolean leftTopCornerEnable) {
        this.leftTopCornerEnable = leftTopCornerEnable;
        updateBackground();
        return this;
    }

    public SuperTextView setLeftBottomCornerEnable(boolean leftBottomCornerEnable) {
        this.leftBottomCornerEnable = leftBottomCornerEnable;
        updateBackground();
        return this;
    }

    public SuperTextView setSolid(int solid) {
        this.solid = solid;
        updateBackground();
        return this;
    }

    public SuperTextView setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        updateBackground();
        return this;
    }

    public SuperTextView setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        updateBackground();
        return this;
    }
}
