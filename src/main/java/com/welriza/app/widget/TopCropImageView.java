/*
 * Scales its drawable by one factor so the image covers the padded area, anchored at the top-left,
 * and crops whatever spills past the right or bottom edge. It uses the MATRIX scale type and
 * rebuilds the matrix on each setFrame and onLayout.
 */
package com.welriza.app.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 1. 该控件的图片缩放效果是等比缩放的  不会拉伸和变形  以左上角为原点缩放图片
 * 2. 该图片控件以等比缩放图片，填满该控件的高和宽并居上 超出部分剪切
 */
public class TopCropImageView extends ImageView {
    public TopCropImageView(Context context) {
        super(context);
        initScaleType();
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScaleType();
    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScaleType();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TopCropImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initScaleType();
    }

    /**
     * MATRIX 使用矩阵转换绘制图片
     */
    private void initScaleType() {
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * 核心方法：图片缩放
     */
    private void updateImageMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        //获取该控件的矩阵
        Matrix matrix = getImageMatrix();
        float scale;
        //计算该控件宽
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        //计算该控件高
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        //实际图片的宽
        int drawableWidth = drawable.getIntrinsicWidth();
        //实际图片的高
        int drawableHeight = drawable.getIntrinsicHeight();
        // Compares aspect ratios by cross-multiplying. For a 400x300 area and an 800x400 image,
        // 240000 > 160000, so scale is 300/400 = 0.75, giving 600x300 with 200 pixels cut on the
        // right. Equal ratios take the width branch and fit exactly.
        if (drawableWidth * viewHeight > drawableHeight * viewWidth) {
            //图片比控件更宽 则按高缩放实际图片
            //会剪切实际图片右侧多出的宽
            scale = (float) viewHeight / (float) drawableHeight;
        } else {
            //图片比控件更高 则按宽缩放实际图片
            //会剪切实际图片底部多出的高
            scale = (float) viewWidth / (float) drawableWidth;
        }
        // setScale replaces the matrix contents with scaling only and no translation, which keeps
        // the image at the top-left corner.
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
    }


    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateImageMatrix();
    }

    @Override
    public boolean setFrame(int l, int t, int r, int b) {
        // Runs before the new frame is applied, so it uses the old size; the onLayout call that
        // follows within layout recomputes with the new one.
        updateImageMatrix();
        return super.setFrame(l, t, r, b);
    }
}
