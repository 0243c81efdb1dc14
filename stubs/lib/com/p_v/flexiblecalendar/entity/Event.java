// Stand-in for flexiblecalendar's com.p_v.flexiblecalendar.entity.Event (library not served).
package com.p_v.flexiblecalendar.entity;

public interface Event {
    /** colour resource id of the event's marker */
    int getColor();
}
