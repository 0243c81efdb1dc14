/*
 * Date cell for the flexible calendar that keeps its parent's circular-event look but is measured
 * twice, so its height is always seven eighths of its width.
 */
package com.welriza.app.activity.live.timetable;

import android.content.Context;
import android.util.AttributeSet;

import com.p_v.flexiblecalendar.view.CircularEventCellView;

public class CalenderCellView extends CircularEventCellView {
    public CalenderCellView(Context context) {
        super(context);
    }

    public CalenderCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalenderCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // modify current height as 7/8 * width
        final int heightMeasureSpecNew = MeasureSpec.makeMeasureSpec((7 * getMeasuredWidth()) / 8, MeasureSpec.EXACTLY);
        // The first pass above settles the width, and this pass forces the height from it; for
        // example, 160 px wide gives an exact height of 140 px.
        super.onMeasure(widthMeasureSpec, heightMeasureSpecNew);
    }
}
