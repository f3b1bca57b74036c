package com.oblafen.mycalendar;

import java.util.HashMap;

/**
 * One event instance as CalendarContentResolver reads it from the calendar provider. Text columns
 * that the provider leaves null come back as "", since the views compare them with "".
 */
public class CalendarEvent {

    private String eventTitle, desc, location, allDay, eventId, calendarId, organizer, rrule;
    private String calendar_displayName, originalSyncId;
    private long starttime, endtime;
    private HashMap<Integer, String> reminders;
    private int displayColor;

    public CalendarEvent(String eventTitle, String desc, long starttime, long endtime, String location,
                         String allDay, String eventId, String calendarId, String organizer, String rrule,
                         HashMap<Integer, String> reminders, String calendar_displayName,
                         String originalSyncId, int displayColor) {
        this.eventTitle = eventTitle == null ? "" : eventTitle;
        this.desc = desc == null ? "" : desc;
        this.starttime = starttime;
        this.endtime = endtime;
        this.location = location == null ? "" : location;
        this.allDay = allDay;
        this.eventId = eventId;
        this.calendarId = calendarId;
        this.organizer = organizer;
        this.rrule = rrule;
        this.reminders = reminders;
        this.calendar_displayName = calendar_displayName;
        this.originalSyncId = originalSyncId;
        this.displayColor = displayColor;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public String getDesc() {
        return desc;
    }

    public String getLocation() {
        return location;
    }

    public long getStarttime() {
        return starttime;
    }

    public long getEndtime() {
        return endtime;
    }

    public String getEventId() {
        return eventId;
    }

    public String getCalendarId() {
        return calendarId;
    }

    /**
     * null for an event that does not repeat.
     */
    public String getRRULE() {
        return rrule;
    }

    /**
     * Minutes before the event mapped to the reminder method label.
     */
    public HashMap<Integer, String> getReminders() {
        return reminders;
    }

    public String getCalendar_displayName() {
        return calendar_displayName;
    }

    public int getDisplayColor() {
        return displayColor;
    }
}
