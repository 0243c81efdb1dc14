/*
 * A pager title for the indicator library that takes its normal and selected colors from the
 * theme, uses 16sp text and turns bold when selected.
 */
package com.welriza.app.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;

import com.welriza.app.util.ThemeUtil;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class ZXIndicatorTitleView extends SimplePagerTitleView {
    private int normalColor;
    private int selectedColor;

    public ZXIndicatorTitleView(Context context) {
        super(context);
        normalColor = ThemeUtil.getIndicatorNormalColor(context);
        selectedColor = ThemeUtil.getIndicatorSelectedColor(context);
        setNormalColor(normalColor);
        setSelectedColor(selectedColor);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        // setPaintFlags replaces the whole flag set, so deselected text has only anti-aliasing and
        // selected text only fake bold.
        setPaintFlags(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
    }
}
