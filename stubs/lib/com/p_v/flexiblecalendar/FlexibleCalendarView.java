// Stand-in for flexiblecalendar's com.p_v.flexiblecalendar.FlexibleCalendarView (library not served):
// a plain vertical LinearLayout that shows one month at a time, one row of weekday cells and one row
// per week of date cells. It asks its CalendarView for the cells and week-day names and its
// EventDataProvider for the events of each shown day, moves between months (telling the
// OnMonthChangeListener) and reports taps on dates to the OnDateClickListener. Months are 0-based.
package com.p_v.flexiblecalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.p_v.flexiblecalendar.entity.Event;
import com.p_v.flexiblecalendar.view.BaseCellView;
import com.p_v.flexiblecalendar.view.SquareCellView;

/**
 * Months change only through the move and select calls here, while the library's calendar also
 * changes month when the user swipes its pager.
 */
public class FlexibleCalendarView extends LinearLayout {
    private static final int DIRECTION_LEFT = 0;
    private static final int DIRECTION_RIGHT = 1;

    private int displayYear;
    private int displayMonth;
    private int selectedYear = -1;
    private int selectedMonth = -1;
    private int selectedDay = -1;
    private int startDayOfTheWeek = Calendar.SUNDAY;
    private boolean showDatesOutsideMonth;
    private boolean decorateDatesOutsideMonth;
    private boolean disableAutoDateSelection;
    private OnMonthChangeListener onMonthChangeListener;
    private OnDateClickListener onDateClickListener;
    private CalendarView calendarView;
    private EventDataProvider eventDataProvider;
    private final List<BaseCellView> weekdayCells = new ArrayList<BaseCellView>();
    private final List<BaseCellView> dateCells = new ArrayList<BaseCellView>();

    public FlexibleCalendarView(Context context) {
        this(context, null);
    }

    public FlexibleCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        Calendar today = Calendar.getInstance();
        displayYear = today.get(Calendar.YEAR);
        displayMonth = today.get(Calendar.MONTH);
        selectedYear = displayYear;
        selectedMonth = displayMonth;
        selectedDay = today.get(Calendar.DAY_OF_MONTH);
        refresh();
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month, int direction);
    }

    public interface OnDateClickListener {
        void onDateClick(int year, int month, int day);
    }

    public interface CalendarView {
        BaseCellView getCellView(int position, View convertView, ViewGroup parent, int cellType);

        BaseCellView getWeekdayCellView(int position, View convertView, ViewGroup parent);

        String getDayOfWeekDisplayValue(int dayOfWeek, String defaultValue);
    }

    public interface EventDataProvider {
        List<? extends Event> getEventsForTheDay(int year, int month, int day);
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        onMonthChangeListener = listener;
    }

    public void setOnDateClickListener(OnDateClickListener listener) {
        onDateClickListener = listener;
    }

    public void setCalendarView(CalendarView calendarView) {
        this.calendarView = calendarView;
        // cells made for another CalendarView are not handed to this one
        weekdayCells.clear();
        dateCells.clear();
        refresh();
    }

    public void setEventDataProvider(EventDataProvider eventDataProvider) {
        this.eventDataProvider = eventDataProvider;
    }

    public void setDisableAutoDateSelection(boolean disableAutoDateSelection) {
        this.disableAutoDateSelection = disableAutoDateSelection;
    }

    public void setShowDatesOutsideMonth(boolean showDatesOutsideMonth) {
        this.showDatesOutsideMonth = showDatesOutsideMonth;
        refresh();
    }

    public void setDecorateDatesOutsideMonth(boolean decorateDatesOutsideMonth) {
        this.decorateDatesOutsideMonth = decorateDatesOutsideMonth;
        refresh();
    }

    public void setStartDayOfTheWeek(int startDayOfTheWeek) {
        this.startDayOfTheWeek = startDayOfTheWeek;
        refresh();
    }

    public int getCurrentYear() {
        return displayYear;
    }

    public int getCurrentMonth() {
        return displayMonth;
    }

    public void moveToNextMonth() {
        showMonth(displayYear, displayMonth + 1, DIRECTION_RIGHT);
    }

    public void moveToPreviousMonth() {
        showMonth(displayYear, displayMonth - 1, DIRECTION_LEFT);
    }

    public void goToCurrentMonth() {
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        boolean later = year * 12 + month > displayYear * 12 + displayMonth;
        showMonth(year, month, later ? DIRECTION_RIGHT : DIRECTION_LEFT);
    }

    public void selectDate(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        selectedYear = year;
        selectedMonth = month;
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        if (year != displayYear || month != displayMonth) {
            boolean later = year * 12 + month > displayYear * 12 + displayMonth;
            displayYear = year;
            displayMonth = month;
            refresh();
            if (onMonthChangeListener != null) {
                onMonthChangeListener.onMonthChange(displayYear, displayMonth, later ? DIRECTION_RIGHT : DIRECTION_LEFT);
            }
        } else {
            refresh();
        }
    }

    private void showMonth(int year, int month, int direction) {
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month, 1);
        int newYear = first.get(Calendar.YEAR);
        int newMonth = first.get(Calendar.MONTH);
        if (newYear == displayYear && newMonth == displayMonth) {
            return;
        }
        displayYear = newYear;
        displayMonth = newMonth;
        if (!disableAutoDateSelection) {
            Calendar today = Calendar.getInstance();
            boolean thisMonth = today.get(Calendar.YEAR) == newYear && today.get(Calendar.MONTH) == newMonth;
            selectedYear = newYear;
            selectedMonth = newMonth;
            selectedDay = thisMonth ? today.get(Calendar.DAY_OF_MONTH) : 1;
        }
        refresh();
        if (onMonthChangeListener != null) {
            onMonthChangeListener.onMonthChange(displayYear, displayMonth, direction);
        }
    }

    /** Builds the shown month again, asking the providers for cells, names and events. */
    public void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            ((ViewGroup) getChildAt(i)).removeAllViews();
        }
        removeAllViews();

        LinearLayout weekRow = newRow();
        String[] shortWeekdays = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            int dayOfWeek = (startDayOfTheWeek - 1 + i) % 7 + 1;
            BaseCellView old = i < weekdayCells.size() ? weekdayCells.get(i) : null;
            BaseCellView cell;
            String name = shortWeekdays[dayOfWeek];
            if (calendarView != null) {
                cell = calendarView.getWeekdayCellView(i, old, weekRow);
                String value = calendarView.getDayOfWeekDisplayValue(dayOfWeek, name);
                if (value != null) {
                    name = value;
                }
            } else {
                cell = old != null ? old : new SquareCellView(getContext());
            }
            cell.setText(name);
            if (i < weekdayCells.size()) {
                weekdayCells.set(i, cell);
            } else {
                weekdayCells.add(cell);
            }
            weekRow.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(weekRow);

        Calendar today = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(displayYear, displayMonth, 1);
        int offset = (day.get(Calendar.DAY_OF_WEEK) - startDayOfTheWeek + 7) % 7;
        int daysInMonth = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        int cellCount = (offset + daysInMonth + 6) / 7 * 7;
        day.add(Calendar.DAY_OF_MONTH, -offset);

        LinearLayout row = null;
        for (int position = 0; position < cellCount; position++) {
            if (position % 7 == 0) {
                row = newRow();
                addView(row);
            }
            final int year = day.get(Calendar.YEAR);
            final int month = day.get(Calendar.MONTH);
            final int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);
            boolean inMonth = month == displayMonth;
            boolean isToday = year == today.get(Calendar.YEAR) && month == today.get(Calendar.MONTH)
                    && dayOfMonth == today.get(Calendar.DAY_OF_MONTH);
            boolean isSelected = year == selectedYear && month == selectedMonth && dayOfMonth == selectedDay;
            int cellType;
            if (!inMonth) {
                cellType = BaseCellView.OUTSIDE_MONTH;
            } else if (isToday && isSelected) {
                cellType = BaseCellView.SELECTED_TODAY;
            } else if (isToday) {
                cellType = BaseCellView.TODAY;
            } else if (isSelected) {
                cellType = BaseCellView.SELECTED;
            } else {
                cellType = BaseCellView.REGULAR;
            }

            BaseCellView old = position < dateCells.size() ? dateCells.get(position) : null;
            BaseCellView cell;
            if (calendarView != null) {
                cell = calendarView.getCellView(position, old, row, cellType);
            } else {
                cell = old != null ? old : new SquareCellView(getContext());
            }
            boolean shown = inMonth || showDatesOutsideMonth;
            cell.setText(shown ? String.valueOf(dayOfMonth) : "");
            if (eventDataProvider != null && shown && (inMonth || decorateDatesOutsideMonth)) {
                cell.setEvents(eventDataProvider.getEventsForTheDay(year, month, dayOfMonth));
            } else {
                cell.setEvents(null);
            }
            if (shown) {
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDateCellClick(year, month, dayOfMonth);
                    }
                });
            } else {
                cell.setOnClickListener(null);
                cell.setClickable(false);
            }
            if (position < dateCells.size()) {
                dateCells.set(position, cell);
            } else {
                dateCells.add(cell);
            }
            row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    private void onDateCellClick(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        selectDate(calendar);
        if (onDateClickListener != null) {
            onDateClickListener.onDateClick(year, month, day);
        }
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }
}
