/*
 * Thickens the spanned text by turning on fake bold and painting the glyphs with both fill and
 * stroke.
 */
package com.welriza.app.util;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * span 标签默认样式
 */
public class DefaultSpanStyle extends CharacterStyle {

    public DefaultSpanStyle() {
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        //设置粗体字
        tp.setFakeBoldText(true);
        //设置画笔风格
        tp.setStyle(Paint.Style.FILL_AND_STROKE);
    }
}
