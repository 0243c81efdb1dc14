/*
 * setFormulaStr turns the string into displayed text. With both features off it is shown as plain
 * text; otherwise it is parsed by Html.fromHtml, after formulasToHtml has rewritten $...$ segments
 * into sup and sub tags. Image tags become placeholder drawables that Glide fills later. The text
 * is then set again so the lines are measured with the real image size. Both flags are read only
 * inside setFormulaStr, so they must be set before the string.
 */
package com.welriza.app.widget.question;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TextView for question text. With formulas enabled the string is markup: HTML (images load from
 * their src) in which $...$ segments are formulas whose ^{..} and _{..} become super- and
 * subscripts. With image clicks enabled each image reports its src to the listener.
 */
public class ZXFormulaTextView extends AppCompatTextView {

    /**
     * A formula is the text between a pair of dollar signs; the signs themselves are dropped from
     * the output.
     */
    private static final Pattern FORMULA = Pattern.compile("\\$([^$]*)\\$");
    /**
     * Only braces with no nested braces match, so ^{a{b}} is left as written.
     */
    private static final Pattern SUP = Pattern.compile("\\^\\{([^{}]*)\\}");
    private static final Pattern SUB = Pattern.compile("_\\{([^{}]*)\\}");

    private boolean formulaEnabled;
    private boolean imageClickEnabled;
    private OnFormulaClickListener onImageClickListener;
    /**
     * The last string passed in; image callbacks compare against it to skip stale results.
     */
    private String formulaStr;

    public ZXFormulaTextView(Context context) {
        super(context);
    }

    public ZXFormulaTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ZXFormulaTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFormulaEnabled(boolean formulaEnabled) {
        this.formulaEnabled = formulaEnabled;
    }

    public void setImageClickEnabled(boolean imageClickEnabled) {
        this.imageClickEnabled = imageClickEnabled;
    }

    public void setOnImageClickListener(OnFormulaClickListener listener) {
        this.onImageClickListener = listener;
    }

    public void setFormulaStr(String str) {
        formulaStr = str;
        if (TextUtils.isEmpty(str)) {
            setText("");
            return;
        }
        // With neither feature on, the string is shown as is, without HTML parsing.
        if (!formulaEnabled && !imageClickEnabled) {
            setText(str);
            return;
        }
        // Image clicks alone still parse the string as HTML, because clickable images come from
        // the ImageSpans that Html.fromHtml creates.
        String markup = formulaEnabled ? formulasToHtml(str) : str;
        Spanned spanned = Html.fromHtml(markup, Html.FROM_HTML_MODE_LEGACY, new UrlImageGetter(), null);
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        if (imageClickEnabled) {
            // Each ImageSpan created from an img tag gets a ClickableSpan over the same range,
            // which passes on the image's src.
            for (final ImageSpan span : builder.getSpans(0, builder.length(), ImageSpan.class)) {
                final String source = span.getSource();
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // The listener is read at click time, so it may be set after the text.
                        if (onImageClickListener != null) {
                            onImageClickListener.onFormulaClick(widget, source);
                        }
                    }
                }, builder.getSpanStart(span), builder.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // ClickableSpans receive taps only when LinkMovementMethod is the movement method.
            setMovementMethod(LinkMovementMethod.getInstance());
        }
        setText(builder);
    }

    private static String formulasToHtml(String str) {
        Matcher m = FORMULA.matcher(str);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // Example: $a^{2}_{i}$ becomes a<sup>2</sup><sub>i</sub>.
            String formula = SUP.matcher(m.group(1)).replaceAll("<sup>$1</sup>");
            formula = SUB.matcher(formula).replaceAll("<sub>$1</sub>");
            // quoteReplacement keeps backslashes in the formula from being read as replacement
            // syntax.
            m.appendReplacement(sb, Matcher.quoteReplacement(formula));
        }
        // Text after the last formula, or the whole string when there is none, is copied
        // unchanged.
        m.appendTail(sb);
        return sb.toString();
    }

    /** Loads each image with Glide; when it arrives the text is laid out again with it. */
    private class UrlImageGetter implements Html.ImageGetter {
        @Override
        public Drawable getDrawable(String source) {
            // Returned at once with empty bounds; Html.fromHtml wraps it in an ImageSpan, and it
            // is filled in when the bitmap arrives.
            final UrlDrawable drawable = new UrlDrawable();
            final String requested = formulaStr;
            Glide.with(getContext()).asBitmap().load(source).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    BitmapDrawable bitmap = new BitmapDrawable(getResources(), resource);
                    int width = resource.getWidth();
                    int height = resource.getHeight();
                    // Images wider than the text area are scaled down with their aspect ratio
                    // kept, so 800x400 in a 400 px area becomes 400x200. Before layout the width
                    // is 0 or less, and no scaling is done.
                    int maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                    if (maxWidth > 0 && width > maxWidth) {
                        height = height * maxWidth / width;
                        width = maxWidth;
                    }
                    bitmap.setBounds(0, 0, width, height);
                    drawable.setDrawable(bitmap);
                    // Only a text that is still shown is laid out again.
                    if (TextUtils.equals(requested, formulaStr)) {
                        // Setting the same text again makes the layout re-measure the ImageSpans
                        // with their new bounds.
                        setText(getText());
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
            return drawable;
        }
    }

    private static class UrlDrawable extends Drawable {
        private Drawable drawable;

        void setDrawable(Drawable drawable) {
            this.drawable = drawable;
            // Copying the inner bounds lets the ImageSpan size itself to the loaded image.
            setBounds(drawable.getBounds());
            invalidateSelf();
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            // Nothing is drawn until the bitmap has been set.
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    public interface OnFormulaClickListener {
        void onFormulaClick(View view, String url);
    }
}
