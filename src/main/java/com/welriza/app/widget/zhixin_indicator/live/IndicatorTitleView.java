/*
 * Title view for a MagicIndicator navigator that draws no text, only a translucent white filled
 * circle centred in its own bounds, and reports those bounds as its content area. Because the
 * content edges equal the view's left, top, right and bottom in its parent, an indicator using
 * this data lines up with the whole view. The enter, leave, select and deselect callbacks are
 * empty, so the circle looks the same whether or not the tab is selected.
 */
package com.welriza.app.widget.zhixin_indicator.live;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;

public class IndicatorTitleView extends View implements IMeasurablePagerTitleView {


    private int color;
    private Paint paint;
    private float radiusInset = 0f;


    public IndicatorTitleView(Context context) {
        super(context);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        // The 66 alpha byte in front of ffffff makes the white semi-transparent.
        color = Color.parseColor("#66ffffff");  //透明的白色
        paint.setColor(color);
    }

    @Override
    public void onEnter(int index, int totalCount, float percent, boolean leftToRight) {


    }

    @Override
    public void onLeave(int index, int totalCount, float percent, boolean leftToRight) {


    }

    @Override
    public void onDeselected(int index, int totalCount) {

    }

    @Override
    public void onSelected(int index, int totalCount) {

    }

    @Override
    public int getContentLeft() {
        return getLeft();
    }

    @Override
    public int getContentTop() {
        return getTop();

    }

    @Override
    public int getContentRight() {
        return getRight();

    }

    @Override
    public int getContentBottom() {
        return getBottom();

    }


    @Override
    public void onDraw(Canvas canvas) {
        // getWidth() and getHeight() are ints, so these halves use integer division; for example,
        // a 45px-high view gives y 22 and radius 22 minus radiusInset.
        float x = getWidth() / 2;
        float y = getHeight() / 2;
        float radius = getHeight() / 2 - radiusInset;
        canvas.drawCircle(x, y, radius, paint);
    }

}
