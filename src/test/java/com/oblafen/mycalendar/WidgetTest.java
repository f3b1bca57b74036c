/*
 * Runs the home-screen widget under Robolectric with native graphics. addWidget loads a small
 * calendar through Launcher and creates the widget, and each test then reads the drawn bitmap,
 * drives the provider's lifecycle callbacks, or taps the image. The grid starts on the Sunday on
 * or before the first of the current month. Pixel positions assume a 40-pixel header and cells 50
 * pixels wide and 40 tall.
 */
package com.oblafen.mycalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.oblafen.mycalendar.widget.AlarmManagerBroadcastReceiver;
import com.oblafen.mycalendar.widget.MainWidget;
import com.oblafen.mycalendar.widget.WidgetActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/** The home-screen widget, added and tapped as the home screen does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Launcher.WidgetHost.class)
public class WidgetTest {

    Application app = RuntimeEnvironment.getApplication();
    ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    /**
     * addWidget moves this to the grid's first day, and the first test later walks it forward;
     * JUnit builds a new instance for each test, so no test sees another's value.
     */
    Calendar first = Calendar.getInstance();
    int id;
    ImageView image;
    /** The grid day (1 or 2, not today) of a holiday-calendar event that a later event follows. */
    int fair;

    @Before
    public void addWidget() throws Exception {
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Calendar.SUNDAY is 1, so this steps back to that week's Sunday: if the 1st is a
        // Wednesday (4), it adds 1 - 4 = -3 days.
        first.add(Calendar.DAY_OF_YEAR, Calendar.SUNDAY - first.get(Calendar.DAY_OF_WEEK));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd ");
        Calendar c = (Calendar) first.clone();
        c.add(Calendar.DAY_OF_YEAR, 1);
        // c is the grid's second day; if that is today, the Fair event moves to the third day
        // (index 2), so it never shares a cell with today.
        fair = day.format(c.getTime()).equals(day.format(new Date())) ? 2 : 1;
        c.add(Calendar.DAY_OF_YEAR, fair - 1);
        String fairDay = day.format(c.getTime());
        // The day after Fair, so that Later falls on a different cell.
        c.add(Calendar.DAY_OF_YEAR, 1);
        Launcher.loadCalendar(Arrays.asList(
                "calendar|1|personal|Personal|#1565C0",
                "calendar|5|holidays|Holidays|#2E7D32",
                "event|1|Early|||" + day.format(first.getTime()) + "00:00|+0 00:00||",
                "event|5|Fair|||" + fairDay + "10:00|" + fairDay + "11:00||",
                "event|1|Later|||" + day.format(c.getTime()) + "10:00|" + day.format(c.getTime()) + "11:00||"));
        // createWidget inflates widgetlayout and runs the provider's update, so image already
        // holds the drawn bitmap when each test starts.
        id = widgets.createWidget(MainWidget.class, R.layout.widgetlayout);
        image = widgets.getViewFor(id).findViewById(R.id.iv);
    }

    @After
    public void reset() {
        // The static dialog reference would otherwise carry from one test into the next.
        CalendarDialog.calendarDialog = null;
    }

    Bitmap bitmap() {
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    @Test
    public void widgetDrawsHeaderDaysTodayAndEventMarks() {
        Bitmap b = bitmap();
        // 350 by 280 is 7 columns of 50, and a header plus 6 rows of 40; (45, 35) lies in the
        // header's first cell.
        assertEquals(350, b.getWidth());
        assertEquals(280, b.getHeight());
        assertEquals(Color.BLUE, b.getPixel(45, 35));
        // The grid's first day, at midnight, is an event's day: a red corner on the first body cell.
        assertEquals(Color.RED, b.getPixel(3, 43));
        // A holiday-calendar day has cyan text, though a later event falls on another day.
        boolean cyan = false;
        // Scans the whole first-row cell in column fair: x from fair*50 to fair*50+49, y from 40
        // to 79.
        for (int x = fair * 50; x < fair * 50 + 50; x++) {
            for (int y = 40; y < 80; y++) {
                cyan |= b.getPixel(x, y) == Color.CYAN;
            }
        }
        assertTrue(cyan);
        int day = 0;
        while (first.get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
            first.add(Calendar.DAY_OF_YEAR, 1);
            day++;
        }
        // Today's cell, found from its offset in the grid: day 10 gives column 3 and row 1, so the
        // pixel is (195, 115).
        assertEquals(Color.GREEN, b.getPixel(day % 7 * 50 + 45, (1 + day / 7) * 40 + 35));
    }

    @Test
    public void removingTheWidgetToastsAndCancelsTheAlarm() {
        MainWidget widget = (MainWidget) widgets.getAppWidgetProviderFor(id);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // A pending broadcast to the receiver; the final assertion expects the widget's callbacks
        // to have removed it.
        alarms.set(AlarmManager.RTC, 0, PendingIntent.getBroadcast(app, 0, new Intent(app, AlarmManagerBroadcastReceiver.class), 0));
        widget.onAppWidgetOptionsChanged(app, AppWidgetManager.getInstance(app), id, new Bundle());
        // Each toast is checked straight after its callback, because only the latest toast's text
        // can be read.
        assertEquals("onAppWidgetOptionsChanged() called", ShadowToast.getTextOfLatestToast());
        widget.onDeleted(app, new int[]{id});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("TimeWidgetRemoved id(s):"));
        widget.onDisabled(app);
        assertEquals("onDisabled():last widget instance removed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void tapOpensTheMonthDialogAndRedrawsTheWidget() throws Exception {
        Bitmap before = bitmap();
        image.performClick();
        // Lets the work queued by the click run before the started activity is read.
        Launcher.idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetActivity.class.getName(), started.getComponent().getClassName());
        // Starts WidgetActivity from the intent the click produced; the dialog title must show the
        // current month in MMM-yyyy form.
        CalendarDialog dialog = Launcher.showMonth(Robolectric.buildActivity(WidgetActivity.class, started).setup().get());
        assertEquals(new SimpleDateFormat("MMM-yyyy").format(Calendar.getInstance().getTime()), dialog.calendarTv.getText().toString());
        // Checks that the ImageView now holds a different Bitmap object, which shows a redraw but
        // not that any pixel changed.
        assertNotSame(before, bitmap());
    }
}
