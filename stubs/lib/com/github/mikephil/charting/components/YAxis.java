// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis (library not served): keeps its settings.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    protected float mSpacePercentTop = 10f;

    /** space above the highest value, in percent of the whole range */
    public void setSpaceTop(float percent) {
        mSpacePercentTop = percent;
    }
}
