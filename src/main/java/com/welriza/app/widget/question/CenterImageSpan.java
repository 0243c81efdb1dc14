/*
 * Centres the drawable on the midpoint of the font's ascent and descent, both when measuring and
 * when drawing, so getSize and draw must agree on that midpoint. The vertical alignment passed to
 * the constructor goes only to ImageSpan; these two methods compute their own placement.
 */
package com.welriza.app.widget.question;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

/**
 * ImageSpan drawn centred on the text line instead of on the baseline or bottom.
 */
public class CenterImageSpan extends ImageSpan {

    public CenterImageSpan(@NonNull Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        android.graphics.Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int fontHeight = pfm.descent - pfm.ascent;
            int drHeight = rect.bottom - rect.top;
            int centerY = pfm.ascent + fontHeight / 2;
            // Grows the line only when the drawable is taller than the font. Ascent -40 and
            // descent 10 give a centre of -15, so an 80 px drawable sets ascent -55 and descent
            // 25.
            fm.ascent = Math.min(pfm.ascent, centerY - drHeight / 2);
            fm.top = fm.ascent;
            fm.descent = Math.max(pfm.descent, centerY + drHeight / 2);
            fm.bottom = fm.descent;
        }
        // Width is the right edge of the bounds, which equals the width when the bounds start at
        // 0.
        return rect.right;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable d = getDrawable();
        canvas.save();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Centre of the text line relative to the baseline y.
        int transY = y + (fm.descent + fm.ascent) / 2 - (d.getBounds().bottom - d.getBounds().top) / 2;
        // With the same ascent -40, descent 10 and an 80 px drawable, the image's top lands at y -
        // 55, matching getSize.
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
