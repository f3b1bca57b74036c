/*
 * Holds one day's data: colors, a millisecond timestamp, text, its events in daylist and the
 * strings in globalYomTov. Each date getter reads the timestamp through a new Calendar in the
 * default time zone, so the same timestamp can give a different day under another zone.
 */
package com.oblafen.mycalendar;

import java.util.ArrayList;
import java.util.Calendar;

public class BtnData {

    int[] colors;
    public long date;
    public ArrayList<CalendarEvent> daylist;
    public ArrayList<String> globalYomTov;
    public String txt;

    public BtnData(int[] colors, long date, String yomTov, String txt) {
        this.colors = colors;
        this.date = date;
        daylist = new ArrayList<>();
        this.txt = txt;
        globalYomTov = new ArrayList<>();
        // An empty yomTov leaves globalYomTov empty; a null one would throw here.
        if (!yomTov.equals("")) {
            globalYomTov.add(yomTov);
        }
    }

    public int getDayOfYear() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        return c.get(Calendar.DAY_OF_YEAR);
    }

    public int getDayOfMonth() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        return c.get(Calendar.DAY_OF_MONTH);
    }

    public boolean isToday() {
        Calendar tc = Calendar.getInstance();
        tc.setTimeInMillis(date);
        Calendar tod = Calendar.getInstance();
        // Both day-of-year and year must match, so the same date a year earlier is not today.
        return tc.get(Calendar.DAY_OF_YEAR) == tod.get(Calendar.DAY_OF_YEAR) && tc.get(Calendar.YEAR) == tod.get(Calendar.YEAR);
    }

    public int month() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        // Calendar.MONTH is zero-based: January gives 0, December 11.
        return c.get(Calendar.MONTH);
    }
}
