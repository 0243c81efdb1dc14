// Stand-in for flexiblecalendar's com.p_v.flexiblecalendar.view.CircularEventCellView (library not
// served): a cell that draws one small dot per event, in the event's colour, under its text.
package com.p_v.flexiblecalendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import com.p_v.flexiblecalendar.entity.Event;

public class CircularEventCellView extends BaseCellView {
    private final List<Paint> paintList = new ArrayList<Paint>();
    private final float radius;
    private final float padding;

    public CircularEventCellView(Context context) {
        this(context, null);
    }

    public CircularEventCellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularEventCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 2 * density;
        padding = 2 * density;
    }

    @Override
    public void setEvents(List<? extends Event> colorList) {
        paintList.clear();
        if (colorList != null) {
            for (Event event : colorList) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(getResources().getColor(event.getColor()));
                paintList.add(paint);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = paintList.size();
        if (count == 0) {
            return;
        }
        float width = count * radius * 2 + (count - 1) * padding;
        float x = (getWidth() - width) / 2f + radius;
        float y = getHeight() - getPaddingBottom() - radius - padding;
        for (Paint paint : paintList) {
            canvas.drawCircle(x, y, radius, paint);
            x += radius * 2 + padding;
        }
    }
}
