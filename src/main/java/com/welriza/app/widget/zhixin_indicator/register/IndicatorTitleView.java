/*
 * Tab title for a MagicIndicator navigator: a LinearLayout wrapping one single-line,
 * end-ellipsized 13sp dark TextView, with setText and getContentView for callers to fill and style
 * it. It reports a content box whose horizontal edges are the TextView's edges in the parent's
 * coordinates. Its vertical edges are one font-metrics line height centred on the view, for an
 * indicator to use when sizing and placing its shape. setMode switches the child's alignment
 * between left, centre and right. The pager callbacks are empty.
 */
package com.welriza.app.widget.zhixin_indicator.register;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;

public class IndicatorTitleView extends LinearLayout implements IMeasurablePagerTitleView {

    public static final int MODE_LEFT = 3;
    public static final int MODE_CENTER = 1;
    public static final int MODE_RIGHT = 5;

    private TextView textView;

    private int mode = MODE_CENTER;


    public IndicatorTitleView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        setGravity(Gravity.CENTER);

        textView = new TextView(context);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setTextColor(Color.parseColor("#212223"));
        addView(textView);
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
        // textView.getLeft() is relative to this layout, so adding this view's own getLeft() turns
        // it into the coordinates of this view's parent.
        return getLeft() + textView.getLeft();
    }

    @Override
    public int getContentTop() {
        // The height is one line from the font's top metric to its bottom metric, centred on the
        // view rather than taken from the TextView's bounds; for example, a 40px view with a 16px
        // line gives top 20 - 8 = 12.
        TextPaint paint = textView.getPaint();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float contentHeight = metrics.bottom - metrics.top;
        return (int) (getHeight() / 2 - contentHeight / 2);
    }

    @Override
    public int getContentRight() {
        return getLeft() + textView.getLeft() + textView.getWidth();
    }

    @Override
    public int getContentBottom() {
        TextPaint paint = textView.getPaint();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float height = metrics.bottom - metrics.top;
        // Mirrors getContentTop: with the same 40px view and 16px line this returns 28, so the box
        // is exactly one line tall.
        return (int) (getHeight() / 2 + height / 2.0f);
    }


    public TextView getContentView() {
        return textView;
    }


    public void setMode(int mode) {
        this.mode = mode;
        // Only the three mode constants are matched, so any other value is stored but leaves the
        // gravity as it was.
        switch (mode) {
            case MODE_LEFT:
                setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                break;

            case MODE_RIGHT:
                setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                break;

            case MODE_CENTER:
                setGravity(Gravity.CENTER);
                break;
        }
    }


    public void setText(String text) {
        textView.setText(text);
    }

}
