// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend (library not served): keeps its settings.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    private LegendForm mShape = LegendForm.SQUARE;
    private float mFormSize = 8f;
    private LegendPosition mPosition;

    /**
     * Only one form is available here; the library also has CIRCLE, LINE and others.
     */
    public enum LegendForm {
        SQUARE
    }

    public enum LegendPosition {
        ABOVE_CHART_CENTER
    }

    public void setForm(LegendForm shape) {
        mShape = shape;
    }

    public void setFormSize(float size) {
        mFormSize = size;
    }

    public void setPosition(LegendPosition newValue) {
        mPosition = newValue;
    }
}
