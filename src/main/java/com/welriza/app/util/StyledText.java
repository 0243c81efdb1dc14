/*
 * Extends SpannableStringBuilder with constructors and append methods that attach spans to the
 * whole text or only to the piece being appended. Static helpers instead return a SpannableString
 * spanned end to end. Instance spans use the spanFlags field, while the static helpers use
 * SPAN_EXCLUSIVE_EXCLUSIVE.
 */
package com.welriza.app.util;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

public class StyledText extends SpannableStringBuilder {
    private int spanFlags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

    public StyledText() {
        super("");
    }

    public StyledText(CharSequence text) {
        super(text);
    }

    /**
     * Java picks this overload over the varargs one whenever exactly one span is passed.
     */
    public StyledText(CharSequence text, Object span) {
        super(text);
        applySpan(span, 0, text.length());
    }

    public StyledText(CharSequence text, Object... spans) {
        super(text);
        for (Object span: spans) {
            applySpan(span, 0, length());
        }
    }

    private void applySpan(Object span, int start, int end) {
        setSpan(span, start, end, spanFlags);
    }

    public static SpannableString withSpan(CharSequence text, Object span) {
        SpannableString spanned = new SpannableString(text);
        spanned.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanned;
    }

    public static SpannableString withSpans(CharSequence text, Object... spans) {
        SpannableString spanned = new SpannableString(text);
        for (Object span: spans) {
            spanned.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanned;
    }

    @Override
    public StyledText append(CharSequence text) {
        super.append(text);
        return this;
    }

    public StyledText appendImage(CharSequence text, ImageSpan drawableImage) {
        // the image is drawn over the leading "." placeholder
        text = "." + text;
        append(text);
        // The image covers only the inserted dot. Appending "ab" at length 3 makes ".ab", so
        // length becomes 6 and the image spans 3..4.
        applySpan(drawableImage, length() - text.length(), length() - text.length() + 1);
        return this;
    }

    public StyledText appendSpan(CharSequence text, Object span) {
        append(text);
        // Computed after appending: length() minus the appended length is where the new text
        // starts.
        applySpan(span, length() - text.length(), length());
        return this;
    }

    public StyledText appendSpans(CharSequence text, Object... spans) {
        append(text);
        for (Object span: spans) {
            applySpan(span, length() - text.length(), length());
        }
        return this;
    }

    @Deprecated
    public StyledText appendText(CharSequence text) {
        append(text);
        return this;
    }

    public interface SpanFactory {
        Object newSpan();
    }

    /**
     * Searches the whole current text and gives each match a fresh span from factory, because one
     * span object covers only one range. The search resumes at each match's end, so "aa" in "aaa"
     * spans only 0..2. An empty match would be found at the same index forever, hence the early
     * return.
     */
    public StyledText spanMatches(CharSequence match, SpanFactory factory) {
        if (match.length() == 0) {
            return this;
        }
        int i = 0;
        while (i != -1) {
            i = toString().indexOf(match.toString(), i);
            if (i != -1) {
                applySpan(factory.newSpan(), i, i + match.length());
                i += match.length();
            }
        }
        return this;
    }

    public void setSpanFlags(int flags) {
        this.spanFlags = flags;
    }
}
