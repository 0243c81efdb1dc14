/*
 * Builds styled text by appending plain, colored, resized and raised pieces to a
 * SpannableStringBuilder through chained calls, then returns that builder from build. obtain
 * resets the builder of one static shared instance, so each chain should start with obtain and
 * finish before the next obtain starts a new builder on the same instance.
 */
package com.welriza.app.util;

import android.text.ParcelableSpan;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;

public class SpannedHelper {
    private SpannableStringBuilder builder = new SpannableStringBuilder();

    private static SpannedHelper INSTANCE = new SpannedHelper();

    public SpannedHelper() {

    }

    /**
     * A CharSequence returned earlier by build keeps the old builder, because obtain swaps in a
     * new one rather than clearing it.
     */
    public static SpannedHelper obtain() {
        INSTANCE.builder = new SpannableStringBuilder();
        return INSTANCE;
    }

    public SpannedHelper append(CharSequence text) {
        // Null or empty text is skipped, as in the styled appends.
        if (!TextUtils.isEmpty(text))
            builder.append(text);
        return this;
    }

    public SpannedHelper appendRelativeSize(CharSequence text, float relativeSize) {
        return appendStyled(text, -1, relativeSize);
    }

    public SpannedHelper appendColor(CharSequence text, int color) {
        return appendStyled(text, color, -1);
    }

    /**
     * -1 for color or size means that style is left off; each span covers exactly the appended
     * text with exclusive bounds, so text appended later does not pick it up.
     */
    public SpannedHelper appendStyled(CharSequence text, int color, float relativeSize) {
        if (!TextUtils.isEmpty(text)) {
            SpannableString spanString = new SpannableString(text);
            if (color != -1) {
                ForegroundColorSpan span = new ForegroundColorSpan(color);
                spanString.setSpan(span, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (relativeSize != -1) {
                RelativeSizeSpan span = new RelativeSizeSpan(relativeSize);
                spanString.setSpan(span, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            builder.append(spanString);
        }
        return this;
    }

    public SpannedHelper appendSuperscript(CharSequence text, int color) {
        if (!TextUtils.isEmpty(text)) {
            SpannableString spanString = new SpannableString(text);
            if (color != -1) {
                ForegroundColorSpan foreground = new ForegroundColorSpan(color);
                spanString.setSpan(foreground, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Superscript text is raised by MySup and shrunk to 0.7 of the surrounding size.
            SuperscriptSpan sup = new MySup();
            spanString.setSpan(sup, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            RelativeSizeSpan span = new RelativeSizeSpan(0.7f);
            spanString.setSpan(span, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(spanString);
        }
        return this;
    }

    public static class MySup extends SuperscriptSpan implements ParcelableSpan {

        @Override
        public void updateDrawState(TextPaint tp) {
            // ascent is negative, so adding a third of it raises the baseline; an ascent of -30
            // shifts it by -10. Both the measure and draw states are shifted, so layout matches
            // drawing.
            tp.baselineShift += (int) (tp.ascent() / 3f);
        }

        @Override
        public void updateMeasureState(TextPaint tp) {
            tp.baselineShift += (int) (tp.ascent() / 3f);
        }
    }

    public CharSequence build() {
        return builder;
    }

    public static class SpanStyle {
        public boolean flag;
        public float size;
        public int color;
    }
}
