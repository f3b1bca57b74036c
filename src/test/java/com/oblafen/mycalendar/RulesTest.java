/*
 * Checks the helpers the dialog relies on: Util's second-of-day, day-of-year and date keys, and
 * BtnData.isToday. It also checks CalendarContentResolver's reminder and event queries against a
 * provider filled by Launcher.loadCalendar, and Chart's bar placement on a 720 x 40 view. The rest
 * cover the three lines of Util.getHebrewToday and where SpannableTxt places spans. Times come
 * from Launcher.time, so every expectation is in local time.
 */
package com.oblafen.mycalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

/** The rules that the jobs rest on: Util's day rules, the resolver's calls, today, the chart, spans. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {

    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void secondOfDayIsZeroPaddedFromLocalMidnight() throws Exception {
        // Seconds since local midnight as five zero-padded digits: 00:01 plus 5 s is 65, so
        // "00065". The 999 ms after 01:00 are dropped, giving "03600".
        assertEquals("00000", Util.getSecondOfDay(Launcher.time("2026-03-01 00:00")));
        assertEquals("00065", Util.getSecondOfDay(Launcher.time("2026-03-01 00:01") + 5000));
        assertEquals("03600", Util.getSecondOfDay(Launcher.time("2026-03-01 01:00") + 999));
        assertEquals("86399", Util.getSecondOfDay(Launcher.time("2026-03-01 23:59") + 59000));
    }

    @Test
    public void dayKeysAndDaysOfYear() throws Exception {
        // 0 ms gives 0. 23:00 on 1 March gives 60, which is 31 days of January, 28 of February and
        // one more.
        assertEquals(0, Util.getDayOfYear(0L));
        assertEquals(60, Util.getDayOfYear(Launcher.time("2026-03-01 23:00")));
        // Every time within one day gives the same key; the year in the key keeps the same day of
        // two years apart.
        assertEquals(Util.getDate(Launcher.time("2026-03-01 00:00")), Util.getDate(Launcher.time("2026-03-01 23:59")));
        assertEquals("15-March-2026", Util.getDate(Launcher.time("2026-03-15 12:00")));
        assertFalse(Util.getDate(Launcher.time("2026-03-01 00:00")).equals(Util.getDate(Launcher.time("2027-03-01 00:00"))));
    }

    @Test
    public void todayIsTheSameDayOfTheSameYear() {
        Calendar c = Calendar.getInstance();
        // Only the date varies between the two cells: now is today, and the same moment a year
        // back is not.
        assertTrue(new BtnData(new int[2], c.getTimeInMillis(), "", "").isToday());
        c.add(Calendar.YEAR, -1);
        assertFalse(new BtnData(new int[2], c.getTimeInMillis(), "", "").isToday());
    }

    @Test
    public void remindersAreLabelledByMethodAndKeyedByMinutes() throws Exception {
        // Methods 0 to 3 come back as DEFAULT, ALERT, EMAIL and SMS. Of the two 30-minute
        // reminders, the map keeps one key, and the expected value is ALERT, from method 1.
        Launcher.loadCalendar(Arrays.asList("calendar|1|a|A|#000000",
                "event|1|E|||+0 09:00|+0 10:00||5:0 10:1 15:2 20:3 30:4 30:1"));
        HashMap<Integer, String> expected = new HashMap<>();
        expected.put(5, "DEFAULT");
        expected.put(10, "ALERT");
        expected.put(15, "EMAIL");
        expected.put(20, "SMS");
        expected.put(30, "ALERT");
        assertEquals(expected, CalendarContentResolver.getLocalReminders(app, 1));
        // An event id with no reminders gives an empty map.
        assertEquals(new HashMap<>(), CalendarContentResolver.getLocalReminders(app, 2));
    }

    @Test
    public void eventsBetweenDatesKeepVisibleCalendarsAndBeginsInRange() throws Exception {
        Launcher.loadCalendar(Arrays.asList("calendar|1|a|Home|#FF0000", "calendar|6|b|Holidays|#00FF00",
                "event|6|Late|||2026-03-02 10:00|2026-03-02 11:00||",
                "event|1|Early|Desc||2026-03-01 10:00|2026-03-01 11:00||",
                "event|1|Outside|||2026-03-03 10:00|2026-03-03 11:00||"));
        // Calendar display names come back in the order they were inserted.
        assertEquals(Arrays.asList("Home", "Holidays"), new CalendarContentResolver(app).getCalendars());
        // The window runs from 10:00 on the 1st to 10:00 on the 2nd. Early begins at the start and
        // Late begins exactly at the end, and both are kept; Outside is not.
        java.util.ArrayList<CalendarEvent> list = CalendarContentResolver.GetListofEventsforCalendarBetweenDates(app,
                Launcher.time("2026-03-01 10:00"), Launcher.time("2026-03-02 10:00"));
        assertEquals(2, list.size());
        CalendarEvent early = list.get(0);
        // The missing location comes back as "", the calendar id as text, the color as the
        // calendar's #FF0000 (Color.RED), and the rrule as null.
        assertEquals(Arrays.asList("Early", "Desc", "", "1", "Home", Color.RED, null), Arrays.asList(early.getEventTitle(),
                early.getDesc(), early.getLocation(), early.getCalendarId(), early.getCalendar_displayName(),
                early.getDisplayColor(), early.getRRULE()));
        assertEquals("6", list.get(1).getCalendarId());
    }

    @Test
    public void chartBarsAlternateRowsAndRunToTheEdgesForOtherDays() throws Exception {
        ImageView view = new ImageView(app);
        view.layout(0, 0, 720, 40);
        // The chart takes its size from the view's 720 x 40 layout, which is 0.5 px per minute of
        // the day.
        Chart chart = new Chart(app, view);
        BtnData day = new BtnData(new int[2], Launcher.time("2026-03-02 00:00"), "", "");
        // "a" begins the evening before the charted day, so its bar starts at x 0. "b" ends the
        // next day, so its bar runs to x 719.
        day.daylist.add(new CalendarEvent("a", "", Launcher.time("2026-03-01 20:00"), Launcher.time("2026-03-02 06:00"),
                "", "0", "1", "1", null, null, new HashMap<>(), "A", null, Color.RED));
        day.daylist.add(new CalendarEvent("b", "", Launcher.time("2026-03-02 18:00"), Launcher.time("2026-03-03 02:00"),
                "", "0", "2", "1", null, null, new HashMap<>(), "A", null, Color.BLUE));
        chart.drawEvents(day);
        // First bar: rows 2-19, from 0 to 06:00 (180); second bar: rows 5-22, from 18:00 (540) to the right edge.
        assertEquals(Color.RED, chart.chartBmp.getPixel(0, 3));
        assertEquals(Color.RED, chart.chartBmp.getPixel(178, 3));
        assertEquals(0, chart.chartBmp.getPixel(182, 3));
        assertEquals(Color.BLUE, chart.chartBmp.getPixel(542, 21));
        assertEquals(Color.BLUE, chart.chartBmp.getPixel(719, 21));
        assertEquals(0, chart.chartBmp.getPixel(538, 21));
        // Row 3 is blank at x 600, so "b" is drawn only on its own rows.
        assertEquals(0, chart.chartBmp.getPixel(600, 3));
    }

    @Test
    public void hebrewTodayHasHebrewDateCivilDateAndHoliday() {
        // The -1 limit keeps a trailing empty holiday line, so a day with no holiday still gives
        // three parts.
        String[] lines = Util.getHebrewToday().split("\n", -1);
        assertEquals(3, lines.length);
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy").format(Calendar.getInstance().getTime()), lines[1]);
        // The first line holds the Hebrew date and contains at least one Hebrew letter.
        assertTrue(lines[0].matches(".*[\u05d0-\u05ea].*"));
    }

    @Test
    public void spansCoverEachMatchWithoutOverlapOrOnlyTheFirst() {
        SpannableString all = new SpannableString("aaaaa");
        // "aa" in "aaaaa" matches without overlap, at 0 and 2, so there are two spans and not
        // four.
        SpannableTxt.foregroundColorSpan(all, "aaaaa", "aa", Color.BLUE, true);
        assertEquals(2, all.getSpans(0, 5, ForegroundColorSpan.class).length);
        SpannableString first = new SpannableString("go x.org and x.org");
        // With false only the first "x.org" is linked, at index 3.
        SpannableTxt.uRLSpan(first, first.toString(), "x.org", false);
        URLSpan[] links = first.getSpans(0, first.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals("x.org", links[0].getURL());
        assertEquals(3, first.getSpanStart(links[0]));
        SpannableString both = new SpannableString("tap here or here");
        // With true both occurrences of "here" get a clickable span.
        SpannableTxt.clickableSpan(both, both.toString(), "here", null, true, null);
        assertEquals(2, both.getSpans(0, both.length(), ClickableSpan.class).length);
    }
}
