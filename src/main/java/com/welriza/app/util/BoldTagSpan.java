/*
 * Draws a short label as a rounded tag inside a line of text, in place of the characters it spans.
 * Each constructor runs init to store colors, text and sizes, then measureWidth, then initPaints.
 * The order matters because measuring needs the pixel text size and the context that init sets.
 * getSize reports width plus margin, so the text after the span starts past the tag. draw paints a
 * rounded rectangle centered on the host line and centers the label in it.
 */
package com.welriza.app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.util.TypedValue;

import androidx.annotation.NonNull;

/**
 * span 标签默认样式
 */
public class BoldTagSpan extends ReplacementSpan {

    private Context context;
    private float radius;//圆角矩形的圆角半径
    private int backgroundColor, strokeColor;//背景色
    private int textColor;//文字颜色
    /**
     * Tag size in pixels. height is the text size plus 6, taken as dp; width leaves out the
     * margin.
     */
    private float height, width;
    /**
     * Trailing gap in pixels after the tag. It is used only in getSize, and every init resets it
     * to 2dp.
     */
    private float margin;
    /**
     * Horizontal padding in dp on each side, used only for text longer than one character.
     */
    private int paddingDp = 4;
    /**
     * Label size in pixels, converted from sp in init.
     */
    private float textSize;
    /**
     * pill makes the radius half the height, so both ends are semicircles. The pill constructors
     * set it before init because init reads it.
     */
    private boolean stroke = true, pill;// 是否描边

    /**
     * The label that draw paints; draw ignores the spanned characters passed to it.
     */
    private String text;

    private Paint borderPaint, textPaint;

    public BoldTagSpan(Context context, int backgroundColor, int textColor, String text, boolean stroke) {
        // Empty or null text leaves every field at its default, so getSize reports 0.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        init(context, backgroundColor, textColor, text, stroke, 10);
        width = measureWidth(text);
        initPaints();
    }

    /**
     * A single character gets a square tag, since its width equals the height; longer text gets
     * its bounds plus 4dp padding (setPadding) on each side.
     */
    private float measureWidth(String text) {

        // Example at density 3 with the default 4dp padding: bounds 60px wide give 60 + 12 * 2 =
        // 84px.
        if (text.length() > 1) {
            Rect rect = new Rect();
            Paint paint = new Paint();
            paint.setTextSize(textSize);
            paint.getTextBounds(text, 0, text.length(), rect);
            float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingDp, context.getResources().getDisplayMetrics());
            return rect.width() + padding * 2f;
        } else {
            return height;
        }


    }

    public BoldTagSpan(Context context, int backgroundColor, int textColor, String text, boolean stroke, boolean pill) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        this.pill = pill;
        init(context, backgroundColor, textColor, text, stroke, 10);
        width = measureWidth(text);
        initPaints();
    }


    public BoldTagSpan(Context context, int backgroundColor, int textColor, String text, boolean stroke, float textSize) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        init(context, backgroundColor, textColor, text, stroke, textSize);
        width = measureWidth(text);
        initPaints();
    }


    public BoldTagSpan(Context context, int backgroundColor, int textColor, String text, boolean stroke, float textSize, boolean pill) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        this.pill = pill;
        init(context, backgroundColor, textColor, text, stroke, textSize);
        width = measureWidth(text);
        initPaints();
    }

    private void init(Context context, int backgroundColor, int textColor, String text, boolean stroke, float textSize) {

        this.context = context.getApplicationContext();
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.text = text;
        this.stroke = stroke;
        // The sp number is used here as dp plus 6: a size of 10 gives 16dp, which is 48px at
        // density 3.
        height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSize + 6, this.context.getResources().getDisplayMetrics());//高度
        margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, this.context.getResources().getDisplayMetrics());
        if (pill) {
            radius = height / 2f;
        } else {
            radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, this.context.getResources().getDisplayMetrics());
        }

        this.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, this.context.getResources().getDisplayMetrics());

    }

    private void initPaints() {
        borderPaint = new Paint();
        borderPaint.setColor(backgroundColor);//设置背景默认色
        borderPaint.setStyle(stroke ? Paint.Style.STROKE : Paint.Style.FILL);
        borderPaint.setStrokeWidth(stroke ? 1 : 0);//设置描边宽度
        borderPaint.setAntiAlias(true);//设置抗锯齿

        textPaint = new TextPaint();
        textPaint.setColor(textColor);//设置字体默认色
        textPaint.setTextSize(textSize);//设置字体大小
        textPaint.setAntiAlias(true);//设置抗锯齿
        textPaint.setTextAlign(Paint.Align.CENTER);//设置居中
    }

    /**
     * The text size is given in sp; the tag is measured again as the constructors do.
     */
    public void setTextSize(int textSize) {
        // Rerunning init resets margin to 2dp, so any setMargin call must come after this one. It
        // needs a span built with non-empty text, since context is set only then.
        init(context, backgroundColor, textColor, text, stroke, textSize);
        width = measureWidth(text);
        initPaints();
    }

    /**
     * The padding is given in dp and replaces the 4dp on each side of a longer text; the tag is
     * measured again.
     */
    public void setPadding(int padding) {
        this.paddingDp = padding;
        if (!TextUtils.isEmpty(text)) {
            width = measureWidth(text);
        }
    }

    public void setMargin(int margin) {
        // A later setTextSize overwrites this value through init.
        this.margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin, context.getResources().getDisplayMetrics());
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {

        Paint borderPaint = new Paint();
        if (strokeColor > 0) {
            borderPaint.setStyle(Paint.Style.STROKE);//设置空心
            borderPaint.setColor(strokeColor);//设置背景默认色
            borderPaint.setStrokeWidth(1);
        } else {
            // With stroke set, the rectangle is a 1px outline in the background color; otherwise
            // it is filled with that color.
            borderPaint.setColor(backgroundColor);
            borderPaint.setStyle(stroke ? Paint.Style.STROKE : Paint.Style.FILL);//设置空心
            borderPaint.setStrokeWidth(stroke ? 1 : 0);
        }

        borderPaint.setAntiAlias(true);//设置抗锯齿
        //处理画布，使文字在外部分填充高度情况下看起来居中
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Despite its name this holds the host font's full height, descent minus ascent. Example:
        // ascent -30 and descent 8 give 38. With height 48, the top is y + (38 - 48) / 2 - 30 = y
        // - 35, so the tag spans y - 35 to y + 13. That is centered on y - 11, the same center as
        // the text band y - 30 to y + 8.
        float ascent = fm.descent - fm.ascent;//文本高度
        //计算矩形顶部y，文字（偏上）+（（文本高度-自定义高度）/2） 实则下移；因为与 文本高度 字体居中
        //with文字（偏下）+（（文本高度-自定义高度）/2） 实则上移；因为与 自定义高度 字体居中
        float rectTop = y + ((ascent - height) / 2) + fm.ascent;//不设置，带 height 文字会偏上

        //画圆角矩形,参数依次为左,上,右,下,x半径,y半径,画笔
        //                            x            y              x              y + 自定义高度，x半径,y半径，画笔
        RectF rectF = new RectF(x, rectTop, x + width, rectTop + height);

        canvas.drawRoundRect(rectF, radius, radius, borderPaint);

        //有背景色就设置背景色
        if (backgroundColor > 0) {
            paint.setColor(backgroundColor);//设置背景默认色
            borderPaint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(rectF, radius, radius, borderPaint);
        }

        // A fresh paint, so the host paint's color, size and style do not reach the label.
        Paint textPaint = new TextPaint();
        textPaint.setColor(textColor);//设置字体默认色
        textPaint.setTextSize(textSize);//设置字体大小
        textPaint.setAntiAlias(true);//设置抗锯齿
        textPaint.setTextAlign(Paint.Align.CENTER);//设置居中

        //获取文字画笔的字体度量，使文字在矩形内垂直居中
        Paint.FontMetrics textFm = textPaint.getFontMetrics();
        // The baseline centers the label's ascent-to-descent band in the rectangle. With height
        // 48, ascent -28 and descent 7, it lands at rectTop + 6.5 + 28 = rectTop + 34.5; center
        // alignment places it at the middle of width.
        canvas.drawText(this.text, x + width / 2f, rectTop + (height - ((textFm.descent - textFm.ascent))) / 2f - textFm.ascent, textPaint);

    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The cast truncates, so 84.6 + 6 gives 90. fm is left untouched, so the tag does not
        // change the line height.
        return (int) (width + margin);
    }
}
