package formatter;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.Map;

/**
 * Labels the mark axis of the exam forecast bar chart with the band of each bar, as the forecast
 * table names them: a mark m gives "m~m+10", the last mark gives ">m", and values that are no
 * band's mark get no label.
 */
public class ForecastAxisFormatter implements IAxisValueFormatter {

    private final Map<Integer, Integer> valueToIndex;
    private final int lastMark;

    public ForecastAxisFormatter(Map<Integer, Integer> valueToIndex, int lastMark) {
        this.valueToIndex = valueToIndex;
        this.lastMark = lastMark;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        Integer mark = valueToIndex.get(Math.round(value));
        if (mark == null) {
            return "";
        }
        return mark == lastMark ? (">" + mark) : (mark + "~" + (mark + 10));
    }
}
