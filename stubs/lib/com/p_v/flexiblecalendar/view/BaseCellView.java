// Stand-in for flexiblecalendar's com.p_v.flexiblecalendar.view.BaseCellView (library not served):
// the TextView of one calendar cell; the calendar passes it the events of its day.
package com.p_v.flexiblecalendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

import com.p_v.flexiblecalendar.entity.Event;

public abstract class BaseCellView extends TextView {
    public static final int TODAY = 1;
    public static final int SELECTED = 2;
    public static final int REGULAR = 3;
    public static final int SELECTED_TODAY = 4;
    public static final int OUTSIDE_MONTH = 5;

    public BaseCellView(Context context) {
        super(context);
    }

    public BaseCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void setEvents(List<? extends Event> colorList);
}
