/*
 * Draws five stars as paths from the current rating, and turns touch positions into whole-star
 * ratings through ratingAt. A gesture records the rating at ACTION_DOWN and updates it live during
 * moves when scrollable. On ACTION_UP it settles the rating, reports it to the listener and calls
 * performClick. Ratings set from code may be fractional and are clamped to 0..5.
 */
package com.welriza.app.widget.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Row of five stars. A tap sets the rating to the tapped star; when scrollable, dragging moves
 * it; when clearing is enabled, tapping the current star sets 0. Each tap reports the new rating.
 */
public class BaseRatingBar extends View {

    private static final int NUM_STARS = 5;

    private final Paint filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();

    private float rating;
    private boolean scrollable = true;
    private boolean clearRatingEnabled = true;
    private OnRatingClickListener onRatingClickListener;
    private float downRating;

    public BaseRatingBar(Context context) {
        this(context, null);
    }

    public BaseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        filledPaint.setColor(0xFFFFB400);
        emptyPaint.setColor(0xFFDDDDDD);
    }

    public void setRating(float rating) {
        // Clamped to 0..5, so 7 becomes 5 and -1 becomes 0.
        this.rating = Math.max(0, Math.min(NUM_STARS, rating));
        invalidate();
    }

    public float getRating() {
        return rating;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void setClearRatingEnabled(boolean clearRatingEnabled) {
        this.clearRatingEnabled = clearRatingEnabled;
    }

    public void setOnRatingClickListener(OnRatingClickListener listener) {
        this.onRatingClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 24 dp per star. At density 3.0 that is 72 px, so the view wants 360 px plus
        // padding in width and 72 px plus padding in height, subject to the parent's spec.
        int starSize = Math.round(24 * getResources().getDisplayMetrics().density);
        int width = resolveSize(starSize * NUM_STARS + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(starSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float starWidth = starWidth();
        // Stars fit the smaller of column width and content height, so they stay round in a wide
        // or tall view.
        float size = Math.min(starWidth, getHeight() - getPaddingTop() - getPaddingBottom());
        for (int i = 0; i < NUM_STARS; i++) {
            float cx = getPaddingLeft() + starWidth * i + starWidth / 2f;
            float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
            // An outer radius of 45% of the size leaves a gap between neighbouring stars.
            buildStar(cx, cy, size * 0.45f);
            // Star i is filled when i < rating, so a fractional rating fills the partial star: 2.5
            // fills stars 0, 1 and 2.
            canvas.drawPath(starPath, i < rating ? filledPaint : emptyPaint);
        }
    }

    private float starWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) NUM_STARS;
    }

    private void buildStar(float cx, float cy, float outer) {
        // Ten points at 36 degree steps alternate between the outer and inner radius, starting
        // straight up because of the -90 degree offset.
        float inner = outer * 0.4f;
        starPath.reset();
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = i % 2 == 0 ? outer : inner;
            float x = (float) (cx + r * Math.cos(angle));
            float y = (float) (cy + r * Math.sin(angle));
            if (i == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }

    private float ratingAt(float x) {
        float w = starWidth();
        if (w <= 0) return 0;
        // The ceiling maps any touch inside a star's column to that star's number. With 72 px
        // columns, x at 100 past the padding gives 1.39 and so 2; the left edge or beyond gives 0
        // after clamping.
        int star = (int) Math.ceil((x - getPaddingLeft()) / w);
        return Math.max(0, Math.min(NUM_STARS, star));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The rating before the gesture, so a drag that ends on the starting star still
                // counts as tapping it.
                downRating = rating;
                // While scrollable, the parent is asked not to intercept, so the drag keeps
                // reaching this view.
                getParent().requestDisallowInterceptTouchEvent(scrollable);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (scrollable) {
                    setRating(ratingAt(event.getX()));
                }
                return true;
            case MotionEvent.ACTION_UP:
                float tapped = ratingAt(event.getX());
                // Example: with rating 3, tapping the third star sets the rating to 0.
                if (clearRatingEnabled && tapped == downRating) {
                    tapped = 0;
                }
                setRating(tapped);
                if (onRatingClickListener != null) {
                    // Reports the clamped rating; moves never call the listener.
                    onRatingClickListener.onRatingClick(this, rating);
                }
                performClick();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public interface OnRatingClickListener {
        void onRatingClick(BaseRatingBar ratingBar, float rating);
    }
}
