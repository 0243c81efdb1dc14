// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.BarChart (library not served).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

public class BarChart extends BarLineChartBase<BarData> {
    private boolean mFitBars;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the flag is stored; the library also widens the x range so the edge bars fit.
     */
    public void setFitBars(boolean enabled) {
        mFitBars = enabled;
    }
}
