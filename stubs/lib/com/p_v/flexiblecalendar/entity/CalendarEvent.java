// Stand-in for flexiblecalendar's com.p_v.flexiblecalendar.entity.CalendarEvent (library not served).
package com.p_v.flexiblecalendar.entity;

public class CalendarEvent implements Event {
    private final int color;

    public CalendarEvent(int color) {
        this.color = color;
    }

    @Override
    public int getColor() {
        return color;
    }
}
