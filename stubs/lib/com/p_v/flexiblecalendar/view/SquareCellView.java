// Stand-in for flexiblecalendar's com.p_v.flexiblecalendar.view.SquareCellView (library not served):
// a square cell that shows no events.
package com.p_v.flexiblecalendar.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import com.p_v.flexiblecalendar.entity.Event;

public class SquareCellView extends BaseCellView {
    public SquareCellView(Context context) {
        super(context);
    }

    public SquareCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    public void setEvents(List<? extends Event> colorList) {
    }
}
