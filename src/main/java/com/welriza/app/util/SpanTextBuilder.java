/*
 * Builds a SpannableStringBuilder one text segment at a time. newBuilder supplies the first
 * segment, and the setters only record pending styling in SpanBuilder fields. applyPendingSpans
 * then appends the current segment and turns each pending setting into a span covering just that
 * segment. setText and build both run it, so setters belong after a segment's text is set and
 * before the next setText or build. After applying, each setting returns to its unset value, so
 * styling never carries into the following segment.
 */
package com.welriza.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.MaskFilterSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Holds only the newBuilder factory and the SpanBuilder type, with no state of its own.
 */
public class SpanTextBuilder {

    /**
     * Throwing here, not just keeping the constructor private, also blocks instantiation through
     * reflection.
     */
    private SpanTextBuilder() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 初始化一个SpanBuilder
     *
     * @param text    要处理的文本
     * @param context {@link Context}
     */
    public static SpanBuilder newBuilder(@NonNull final CharSequence text, @NonNull Context context) {
        // The text is not appended yet; it becomes the first segment when setText or build runs
        // applyPendingSpans.
        return new SpanBuilder(text, context);
    }

    /**
     * One instance collects every segment in builder, while text and the style fields describe
     * only the segment still waiting to be appended.
     */
    public static class SpanBuilder {
        /**
         * Only applyPendingSpans appends to this, and build returns this same object rather than a
         * copy.
         */
        private SpannableStringBuilder builder;
        /**
         * Used only to construct the bitmap, uri and resource ImageSpans.
         */
        private Context mContext;
        /**
         * Not cleared after being appended, so each later applyPendingSpans call appends it again
         * unless setText has replaced it.
         */
        private CharSequence text;

        /**
         * Applies to the current segment's spans and is reset to SPAN_EXCLUSIVE_EXCLUSIVE after
         * every segment; QuoteSpan and BulletSpan ignore it.
         */
        private int spanFlags;
        /**
         * 前景色
         */
        @ColorInt
        private int foregroundColor;
        /**
         * 背景色
         */
        @ColorInt
        private int backgroundColor;
        /**
         * 引用
         */
        @ColorInt
        private int quoteColor;

        /**
         * 自适应大小
         */
        private float relativeSize;
        /**
         * 缩放
         */
        private float scaleX;

        /**
         * 缩进
         */
        private boolean hasLeadingMargin;
        /**
         * 首行缩进像素数
         */
        private int firstIndent;
        /**
         * 其他行缩进像素数
         */
        private int restIndent;

        /**
         * 项目符号
         */
        private boolean hasBullet;
        /**
         * 项目符号缩进
         */
        private int bulletGapWidth;
        /**
         * 项目符号颜色
         */
        private int bulletColor;

        /**
         * 模糊
         */
        private boolean hasBlur;
        /**
         * 模糊半径
         */
        private float blurRadius;
        /**
         * 模糊样式
         */
        private BlurMaskFilter.Blur blurStyle;

        /**
         * 加粗,斜体，加粗+斜体，下划线，删除线，上标，下标
         */
        private boolean bold;
        private boolean italic;
        private boolean boldItalic;
        private boolean underline;
        private boolean strikethrough;
        private boolean superscript;
        private boolean subscript;

        /**
         * 字体
         */
        private String typeface;
        /**
         * 对齐
         */
        private Layout.Alignment alignment;

        /**
         * 超链接
         */
        private String url;
        /**
         * 点击
         */
        private ClickableSpan clickSpan;

        /**
         * 图片
         */
        private boolean hasResId;
        /**
         * Four independent flags, yet a segment receives at most one ImageSpan, chosen in the
         * order bitmap, drawable, uri, resId.
         */
        private boolean hasBitmap;
        private boolean hasDrawable;
        private boolean hasUri;
        @DrawableRes
        private int resId;
        private Bitmap bitmap;
        private Drawable drawable;
        private Uri uri;

        // 表示未设置颜色的标记值
        private int unsetColor = 0x12000000;

        /**
         * A null context throws NullPointerException at getApplicationContext, even though this
         * parameter carries no annotation.
         */
        private SpanBuilder(@NonNull CharSequence text, Context context) {
            this.text = text;
            // Default flags: the spans do not grow when text is inserted at either their start or
            // their end.
            spanFlags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

            // 默认不设置颜色
            foregroundColor = unsetColor;
            backgroundColor = unsetColor;
            quoteColor = unsetColor;

            // 不存在的值
            // 相对文本大小（相当于应用后调用{@link TextView#setTextSize(float)}）
            relativeSize = -1;
            // 原始文本的比例因子
            scaleX = -1;

            // Starts empty; the constructor's text is appended by the first applyPendingSpans.
            builder = new SpannableStringBuilder();
            // Only the application context is kept, not the caller's context.
            mContext = context.getApplicationContext();
        }

        /**
         * 设置要处理的文本
         *
         * @param text 要处理的文本
         * @return 文本的构建者
         */
        public SpanBuilder setText(@NonNull CharSequence text) {
            // Must run before text is replaced, because it appends the old segment and uses up the
            // pending styling on it. Example: newBuilder("a",
            // ctx).setBold().setText("b").setUnderline().build() yields "ab" with bold over 0..1
            // and underline over 1..2.
            applyPendingSpans();
            this.text = text;
            return this;
        }

        /**
         * 设置前景色
         *
         * @param color 前景色
         * @return 文本的构建者
         */
        public SpanBuilder setForegroundColor(@ColorInt int color) {
            // Takes effect at the next setText or build; a color equal to unsetColor counts as no
            // color and adds no span.
            foregroundColor = color;
            return this;
        }

        /**
         * 设置背景色
         *
         * @param color 背景色
         * @return 文本的构建者
         */
        public SpanBuilder setBackgroundColor(@ColorInt int color) {
            // Follows the same unsetColor rule as the foreground color.
            backgroundColor = color;
            return this;
        }

        /**
         * 设置加粗
         *
         * @return 文本的构建者
         */
        public SpanBuilder setBold() {
            // Each style setter only raises a flag, so calling it twice still yields one span for
            // the segment.
            bold = true;
            return this;
        }

        /**
         * 设置斜体
         *
         * @return 文本的构建者
         */
        public SpanBuilder setItalic() {
            italic = true;
            return this;
        }

        /**
         * 设置加粗+斜体
         *
         * @return 文本的构建者
         */
        public SpanBuilder setBoldItalic() {
            boldItalic = true;
            return this;
        }

        /**
         * 设置字体
         *
         * @param typeface 字体
         * @return 文本的构建者
         */
        public SpanBuilder setTypeface(@Nullable String typeface) {
            // Passing null cancels a typeface set earlier for this segment, since only a non-null
            // name adds a TypefaceSpan.
            this.typeface = typeface;
            return this;
        }

        /**
         * 设置字体大小
         *
         * @param proportion 字体大小
         * @return 文本的构建者
         */
        public SpanBuilder setRelativeSize(float proportion) {
            // -1 is the unset value, so a proportion of exactly -1 adds no span; 2f, for example,
            // draws the segment at twice the surrounding size.
            relativeSize = proportion;
            return this;
        }

        /**
         * 设置字体宽度缩放
         *
         * @param proportion 字体宽度
         * @return 文本的构建者
         */
        public SpanBuilder setScaleX(float proportion) {
            // Follows the same -1 rule and scales glyph width only; 0.5f halves it.
            scaleX = proportion;
            return this;
        }

        /**
         * 设置删除线
         *
         * @return 文本的构建者
         */
        public SpanBuilder setStrikethrough() {
            strikethrough = true;
            return this;
        }

        /**
         * 设置下划线
         *
         * @return 文本的构建者
         */
        public SpanBuilder setUnderline() {
            underline = true;
            return this;
        }

        /**
         * 设置上标
         *
         * @return 文本的构建者
         */
        public SpanBuilder setSuperscript() {
            superscript = true;
            return this;
        }

        /**
         * 设置下标
         *
         * @return 文本的构建者
         */
        public SpanBuilder setSubscript() {
            // Superscript and subscript are separate flags, so setting both adds both spans.
            subscript = true;
            return this;
        }

        /**
         * 设置超链接
         *
         * @param url 超链接
         * @return 文本的构建者
         */
        public SpanBuilder setUrl(@NonNull String url) {
            // Wrapped in a URLSpan over the segment when the pending spans are applied.
            this.url = url;
            return this;
        }

        /**
         * 设置对齐样式
         *
         * @param alignment 对齐格式
         * @return 文本的构建者
         */
        public SpanBuilder setAlignment(@Nullable Layout.Alignment alignment) {
            // Passing null drops an alignment set earlier for this segment.
            this.alignment = alignment;
            return this;
        }

        /**
         * 设置引用线
         *
         * @param color 线的颜色
         * @return 文本的构建者
         */
        public SpanBuilder setQuoteColor(@ColorInt int color) {
            // Follows the unsetColor rule, but the QuoteSpan is set with flags 0, not spanFlags.
            this.quoteColor = color;
            return this;
        }

        /**
         * 设置缩进
         *
         * @param first 首行缩进
         * @param rest  剩余行缩进
         * @return 文本的构建者
         */
        public SpanBuilder setLeadingMargin(int first, int rest) {
            // Both values go to LeadingMarginSpan.Standard: first for the segment's first line,
            // rest for the lines after it.
            this.firstIndent = first;
            this.restIndent = rest;
            hasLeadingMargin = true;
            return this;
        }

        /**
         * 设置项目符号
         *
         * @param gapWidth 项目符号与文字间距
         * @param color    项目符号颜色
         * @return 文本的构建者
         */
        public SpanBuilder setBullet(int gapWidth, int color) {
            // Both values take effect together through hasBullet, and the BulletSpan is set with
            // flags 0.
            bulletGapWidth = gapWidth;
            bulletColor = color;
            hasBullet = true;
            return this;
        }

        /**
         * 设置模糊
         *
         * @param radius 模糊半径
         * @param style  模糊样式
         * @return 文本的构建者
         */
        public SpanBuilder setBlurMask(float radius, BlurMaskFilter.Blur style) {
            // radius and style go straight into a BlurMaskFilter when the pending spans are
            // applied.
            blurRadius = radius;
            blurStyle = style;
            hasBlur = true;
            return this;
        }


        /**
         * 设置图片
         *
         * @param bitmap 图片
         * @return 文本的构建者
         */
        public SpanBuilder setBitmap(@NonNull Bitmap bitmap) {
            // A bitmap takes priority over any drawable, uri or resource set for the same segment.
            this.bitmap = bitmap;
            hasBitmap = true;
            return this;
        }

        /**
         * 设置图片
         *
         * @param resId 图片资源
         * @return 文本的构建者
         */
        public SpanBuilder setResId(@DrawableRes int resId) {
            // Lowest priority: used only when no bitmap, drawable or uri is pending.
            this.resId = resId;
            hasResId = true;
            return this;
        }

        /**
         * 设置图片
         *
         * @param drawable 图片资源
         * @return 文本的构建者
         */
        public SpanBuilder setDrawable(@NonNull Drawable drawable) {
            // Used only when no bitmap is pending for this segment.
            this.drawable = drawable;
            hasDrawable = true;
            return this;
        }

        /**
         * 设置图片
         *
         * @param uri 图片资源
         * @return 文本的构建者
         */
        public SpanBuilder setUri(@NonNull Uri uri) {
            // Used only when neither a bitmap nor a drawable is pending, and loaded through the
            // application context.
            this.uri = uri;
            hasUri = true;
            return this;
        }

        /**
         * 设置点击事件
         *
         * @param clickSpan 点击事件
         * @return 文本的构建者
         */
        public SpanBuilder setClickSpan(@NonNull ClickableSpan clickSpan) {
            // The caller's instance is attached as it is, so passing the same instance for two
            // segments moves the span to the later segment, as setSpan does with a span already
            // present.
            this.clickSpan = clickSpan;
            return this;
        }

        /**
         * 设置Span标志
         *
         * @param flags See {@link Spanned}.
         * @return 文本的构建者
         */
        public SpanBuilder setSpanFlags(int flags) {
            // Applies to the current segment only, since applyPendingSpans resets it afterwards.
            spanFlags = flags;
            return this;
        }

        /**
         * 应用上一次setText至此次setText之间的span
         * note：调用setText或者build的时候会自动调用该方法
         */
        private void applyPendingSpans() {
            // start..end is exactly the range of the newly appended segment; builder length 2 plus
            // text "cd" gives 2..4. With empty text, start equals end, and SpannableStringBuilder
            // rejects a zero-length SPAN_EXCLUSIVE_EXCLUSIVE span with an exception.
            int start = builder.length();
            builder.append(text);
            int end = builder.length();
            // Each block below adds its span only when the setting differs from its unset value,
            // then restores that value so it cannot reach the next segment.
            if (foregroundColor != unsetColor) {
                builder.setSpan(new ForegroundColorSpan(foregroundColor), start, end,
                        spanFlags);
                foregroundColor = unsetColor;
            }
            if (backgroundColor != unsetColor) {
                builder.setSpan(new BackgroundColorSpan(backgroundColor), start, end,
                        spanFlags);
                backgroundColor = unsetColor;
            }
            if (hasLeadingMargin) {
                builder.setSpan(new LeadingMarginSpan.Standard(firstIndent, restIndent), start,
                        end, spanFlags);
                hasLeadingMargin = false;
            }
            if (quoteColor != unsetColor) {
                // Flags 0 here and for the bullet, so setSpanFlags does not affect these paragraph
                // spans.
                builder.setSpan(new QuoteSpan(quoteColor), start, end, 0);
                quoteColor = unsetColor;
            }
            if (hasBullet) {
                builder.setSpan(new BulletSpan(bulletGapWidth, bulletColor), start, end,
                        0);
                hasBullet = false;
            }
            // Compared against the -1 sentinel with float equality, so any other value, 0
            // included, adds the span.
            if (relativeSize != -1) {
                builder.setSpan(new RelativeSizeSpan(relativeSize), start, end, spanFlags);
                relativeSize = -1;
            }
            if (scaleX != -1) {
                builder.setSpan(new ScaleXSpan(scaleX), start, end, spanFlags);
                scaleX = -1;
            }
            if (strikethrough) {
                builder.setSpan(new StrikethroughSpan(), start, end, spanFlags);
                strikethrough = false;
            }
            if (underline) {
                builder.setSpan(new UnderlineSpan(), start, end, spanFlags);
                underline = false;
            }
            if (superscript) {
                builder.setSpan(new SuperscriptSpan(), start, end, spanFlags);
                superscript = false;
            }
            if (subscript) {
                builder.setSpan(new SubscriptSpan(), start, end, spanFlags);
                subscript = false;
            }
            // bold, italic and boldItalic each add their own StyleSpan, so several set together
            // all apply.
            if (bold) {
                builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, spanFlags);
                bold = false;
            }
            if (italic) {
                builder.setSpan(new StyleSpan(Typeface.ITALIC), start, end, spanFlags);
                italic = false;
            }
            if (boldItalic) {
                builder.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), start, end, spanFlags);
                boldItalic = false;
            }
            if (typeface != null) {
                builder.setSpan(new TypefaceSpan(typeface), start, end, spanFlags);
                typeface = null;
            }
            if (alignment != null) {
                builder.setSpan(new AlignmentSpan.Standard(alignment), start, end, spanFlags);
                alignment = null;
            }
            // An ImageSpan draws the image in place of the characters it covers, so the segment's
            // text is hidden behind it.
            if (hasBitmap || hasDrawable || hasUri || hasResId) {
                if (hasBitmap) {
                    // The bitmap, uri and resource cases are built with the application context,
                    // while the drawable case takes the drawable directly.
                    builder.setSpan(new ImageSpan(mContext, bitmap), start, end, spanFlags);
                    bitmap = null;
                    hasBitmap = false;
                } else if (hasDrawable) {
                    builder.setSpan(new ImageSpan(drawable), start, end, spanFlags);
                    drawable = null;
                    hasDrawable = false;
                } else if (hasUri) {
                    builder.setSpan(new ImageSpan(mContext, uri), start, end, spanFlags);
                    uri = null;
                    hasUri = false;
                } else {
                    builder.setSpan(new ImageSpan(mContext, resId), start, end, spanFlags);
                    resId = 0;
                    hasResId = false;
                }

            }
            // A click handler and a URL may share a segment with an image or with each other.
            if (clickSpan != null) {
                builder.setSpan(clickSpan, start, end, spanFlags);
                clickSpan = null;
            }
            if (url != null) {
                builder.setSpan(new URLSpan(url), start, end, spanFlags);
                url = null;
            }
            if (hasBlur) {
                builder.setSpan(new MaskFilterSpan(new BlurMaskFilter(blurRadius, blurStyle)), start, end, spanFlags);
                hasBlur = false;
            }
            // Reset last, so every span above used this segment's flags.
            spanFlags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
        }

        /**
         * 开始构建
         *
         * @return {@link CharSequence}
         */
        public SpannableStringBuilder build() {
            // Appends the current segment first. Because text is not cleared, a second build call
            // appends it again.
            applyPendingSpans();
            // The returned object is the live builder, so later setText or build calls on this
            // SpanBuilder still change it.
            return builder;
        }
    }
}
