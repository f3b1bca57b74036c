/*
 * Drives the month dialog through the app's real start path and checks what it shows and does.
 * Before each test, start fills the calendar provider with two calendars and five events, some
 * timed from today and some fixed in March 2026. Launcher.startApp then starts MainActivity,
 * grants the permissions it asks for and waits until the worker's events are in. reset clears the
 * static dialog and month, so each test begins from the current month. Helpers find today's cell,
 * read a cell's BtnData tag and build touches with explicit event times. They also move the main
 * looper's clock, so the gesture detector's delayed messages run.
 */
package com.oblafen.mycalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.text.style.URLSpan;
import android.widget.Button;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProvider;
import com.oblafen.calendarapp.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.Semaphore;

/** The month dialog's jobs, through MainActivity as the app starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarDialogTest {

    /**
     * Robolectric's application; its shadow records the activities that are started and sets which
     * permissions are granted.
     */
    Application app = RuntimeEnvironment.getApplication();
    CalendarDialog dialog;

    @Before
    public void start() throws Exception {
        // Records are calendar|id|name|display name|color and
        // event|calendar|title|description|location|start|end|rrule|reminders. "+0 06:00" means
        // today at 06:00, so Dentist, Yoga and Winter festival fall on today's cell, while
        // Breakfast and Run fall on the fixed March day. "10:1 60:2" is two minutes:method
        // reminder pairs.
        Launcher.loadCalendar(Arrays.asList(
                "calendar|1|personal|Personal|#1565C0",
                "calendar|5|holidays|Holidays|#2E7D32",
                "event|1|Dentist|Check-up|10 Main Street|+0 06:00|+0 12:00||10:1 60:2",
                "event|1|Yoga|||+0 13:00|+0 14:00|FREQ=WEEKLY|",
                "event|5|Winter festival|||+0 00:00|+1 00:00||",
                "event|1|Breakfast|||2026-03-01 00:00|2026-03-01 00:30||",
                "event|1|Run|||2026-03-01 09:00|2026-03-01 10:00||"));
        // Returns once the progress bar reads zero, or after about five seconds.
        dialog = Launcher.startApp();
    }

    @After
    public void reset() {
        // The dialog and the shown month are static. Without these two resets, a later test would
        // reuse this test's dialog and whatever month it moved to.
        CalendarDialog.calendarDialog = null;
        CalendarDialog.mainCal = Calendar.getInstance();
    }

    /**
     * Scans the 6x7 grid row by row for the cell whose date is today, and returns null if there is
     * none.
     */
    static int[] todayCell() {
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 7; j++) {
                if (data(i, j).isToday()) return new int[]{i, j};
            }
        }
        return null;
    }

    /**
     * Each day button carries its BtnData as its view tag; the tag holds the cell's date, its
     * events and its text.
     */
    static BtnData data(int i, int j) {
        return (BtnData) CalendarDialog.dayButtons[i][j].getTag();
    }

    /**
     * Builds a one-pointer event at x 10 with event time down + at. The steps of one gesture share
     * a down time, so the detector sees the real gaps between them.
     */
    static void touch(View v, long down, long at, int action, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(down, down + at, action, 10, y, 0));
    }

    /**
     * A down and an up 50 ms apart make a tap. Moving the looper clock 100 ms runs the detector
     * messages that are due by then.
     */
    static void tap(View v) {
        long down = SystemClock.uptimeMillis();
        touch(v, down, 0, MotionEvent.ACTION_DOWN, 10);
        touch(v, down, 50, MotionEvent.ACTION_UP, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A fling of 300 px down (dy > 0) or up (dy < 0). */
    void swipe(View v, int dy) throws Exception {
        // With dy 300 the finger goes from y 400 to 500, 600 and 700 over 60 ms. That is 300 px at
        // 5000 px per second, well past both of OnSwipeTouchListener's thresholds, and x stays at
        // 10, so the vertical axis decides.
        long down = SystemClock.uptimeMillis();
        touch(v, down, 0, MotionEvent.ACTION_DOWN, 400);
        touch(v, down, 20, MotionEvent.ACTION_MOVE, 400 + dy / 3);
        touch(v, down, 40, MotionEvent.ACTION_MOVE, 400 + 2 * dy / 3);
        touch(v, down, 60, MotionEvent.ACTION_UP, 400 + dy);
        // A swipe changes the month and starts a reload, so the helper waits for the new events.
        Launcher.waitForEvents(dialog);
    }

    /**
     * Gives the label the dialog shows for the month that is add months from the current one, in
     * the pattern "MMM-yyyy" and the default locale. The day is set to 1 before the month is
     * moved.
     */
    static String month(int add) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, add);
        return new SimpleDateFormat("MMM-yyyy").format(c.getTime());
    }

    @Test
    public void startShowsTheMonthGridFromTheSundayBeforeTheFirst() {
        assertEquals(month(0), dialog.calendarTv.getText().toString());
        assertEquals("Sun", dialog.weekdayTv1.getText().toString());
        assertEquals("Sat", dialog.weekdayTv7.getText().toString());
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(data(0, 0).date);
        // The first cell is a Sunday. A week after it lies on day 2 to 8 of a month only if the
        // 1st is in the first row: the first cell is either the 1st itself (+7 is the 8th) or a
        // day of the month before.
        assertEquals(Calendar.SUNDAY, first.get(Calendar.DAY_OF_WEEK));
        first.add(Calendar.DAY_OF_YEAR, 7);
        assertTrue(first.get(Calendar.DAY_OF_MONTH) > 1 && first.get(Calendar.DAY_OF_MONTH) <= 8);
        // The progress button is hidden once loading ends.
        assertEquals(View.GONE, dialog.progressButton.getVisibility());
    }

    @Test
    public void eventsGoToTheirDayByCalendarAndTodayIsSelected() {
        int[] t = todayCell();
        BtnData today = data(t[0], t[1]);
        // Dentist and Yoga are in today's list. Winter festival, from the Holidays calendar, goes
        // into globalYomTov as "calendar : title" and is not counted.
        assertEquals(2, today.daylist.size());
        Bitmap badge = ((BitmapDrawable) CalendarDialog.dayButtons[t[0]][t[1]].getBackground()).getBitmap();
        // A yellow pixel near the top-left corner of the cell's background bitmap marks today.
        assertEquals(Color.YELLOW, badge.getPixel(2, 2));
        assertEquals("Dentist", today.daylist.get(0).getEventTitle());
        assertEquals(Arrays.asList("Holidays : Winter festival"), today.globalYomTov);
        assertEquals("Holidays : Winter festival", dialog.dayTextView.getText().toString());
        assertEquals(2, dialog.listView.getAdapter().getCount());
    }

    @Test
    public void buttonsAndSwipesChangeTheMonth() throws Exception {
        dialog.findViewById(R.id.nextMonthBtn).performClick();
        Launcher.waitForEvents(dialog);
        assertEquals(month(1), dialog.calendarTv.getText().toString());
        dialog.findViewById(R.id.prevMonthBtn).performClick();
        // Two clicks on the previous-month button from month +1 land on month -1; the return
        // button then brings back the current month.
        dialog.findViewById(R.id.prevMonthBtn).performClick();
        Launcher.waitForEvents(dialog);
        assertEquals(month(-1), dialog.calendarTv.getText().toString());
        dialog.findViewById(R.id.returnBtn).performClick();
        Launcher.waitForEvents(dialog);
        assertEquals(month(0), dialog.calendarTv.getText().toString());
        // Cell [2][3] is inside the grid. A downward swipe moves one month forward and each upward
        // swipe one month back, so two of them from +1 land on -1.
        swipe(CalendarDialog.dayButtons[2][3], 300);
        assertEquals(month(1), dialog.calendarTv.getText().toString());
        swipe(CalendarDialog.dayButtons[2][3], -300);
        swipe(CalendarDialog.dayButtons[2][3], -300);
        assertEquals(month(-1), dialog.calendarTv.getText().toString());
    }

    @Test
    public void withoutPermissionTheMonthStillChangesToToday() throws Exception {
        // The static must be cleared so that the new MainActivity builds a new dialog;
        // CalendarDialog.calendarDialog then holds it, with the calendar permissions denied.
        dialog.dismiss();
        CalendarDialog.calendarDialog = null;
        shadowOf(app).denyPermissions(Launcher.CALENDAR);
        Robolectric.buildActivity(MainActivity.class).setup();
        Launcher.idle();
        CalendarDialog denied = CalendarDialog.calendarDialog;
        // Gives the new dialog focus as the window manager would, then presses the return button
        // and waits for the load.
        denied.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        denied.findViewById(R.id.returnBtn).performClick();
        Launcher.waitForEvents(denied);
        // The list still ends with today's two events.
        assertEquals(2, denied.listView.getAdapter().getCount());
    }

    /** Holds the instances query that it is told to hold until let go, as a slow provider would. */
    public static class SlowProvider extends CalendarProvider {
        /**
         * Set by the test and cleared by the first instances query it catches, so only one query
         * is held. It is volatile because a worker thread reads it.
         */
        static volatile boolean hold;
        /**
         * The worker thread blocked inside the query; the test joins it after releasing it.
         */
        static Thread held;
        /**
         * in gets a permit when a query blocks, so the test knows the worker is inside. out is
         * released by the test to let that query go on. Both are created with zero permits.
         */
        static Semaphore in, out;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only instance queries are held; other queries, and any query once hold is false, go
            // straight to the provider.
            if (hold && uri.getPath().startsWith("/instances")) {
                hold = false;
                held = Thread.currentThread();
                in.release();
                out.acquireUninterruptibly();
            }
            return super.query(uri, projection, selection, args, order);
        }
    }

    @Test
    public void aSlowWorkerOfAnotherMonthAddsNothingToTheShownOne() throws Exception {
        // Builds the next month's first day as yyyy-MM-dd. The event Fair is placed on that day
        // through a newly registered provider, which the later assertions treat as holding only
        // Fair.
        Calendar next = Calendar.getInstance();
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        String first = new SimpleDateFormat("yyyy-MM-dd").format(next.getTime());
        Launcher.loadCalendar(SlowProvider.class, Arrays.asList("calendar|1|personal|Personal|#1565C0",
                "event|1|Fair|||" + first + " 09:00|" + first + " 10:00||"));
        SlowProvider.in = new Semaphore(0);
        SlowProvider.out = new Semaphore(0);
        SlowProvider.hold = true;
        dialog.findViewById(R.id.nextMonthBtn).performClick();
        // Blocks until the next-month worker is inside its held query.
        SlowProvider.in.acquire();
        dialog.findViewById(R.id.prevMonthBtn).performClick();
        // Going back reloads the current month to the end while the other worker is still blocked.
        Launcher.waitForEvents(dialog);
        // Lets the held worker finish, joins it, and then idles, so that anything it posted to the
        // main looper has run before the grid is checked.
        SlowProvider.out.release();
        SlowProvider.held.join();
        Launcher.idle();
        // The current grid always reaches next month's 1st: at most 6 leading days plus 31 days
        // put it at cell 37 or earlier, below 42. Only that cell may hold Fair, and only once; the
        // held worker must add nothing.
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 7; j++) {
                assertEquals(data(i, j).date == Launcher.time(first + " 00:00") ? 1 : 0, data(i, j).daylist.size());
            }
        }
    }

    @Test
    public void tappingADayShowsItsTextListChartAndBorder() {
        int[] t = todayCell();
        Button cell = CalendarDialog.dayButtons[t[0]][t[1]];
        // Tapping the grid's last cell selects a day with no events, so the list is empty.
        tap(CalendarDialog.dayButtons[5][6]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, dialog.listView.getAdapter().getCount());
        tap(cell);
        // The extra 220 ms of looper time let the selection finish drawing before the views are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(220));
        Spanned day = (Spanned) dialog.dayTextView.getText();
        ForegroundColorSpan[] blue = day.getSpans(0, day.length(), ForegroundColorSpan.class);
        // The day text paints the holiday line "Holidays : Winter festival" blue, and the span
        // covers exactly that line.
        assertEquals(Color.BLUE, blue[0].getForegroundColor());
        assertEquals("Holidays : Winter festival".length(), day.getSpanEnd(blue[0]) - day.getSpanStart(blue[0]));
        Bitmap background = ((BitmapDrawable) cell.getBackground()).getBitmap();
        // A red pixel 2 px in from the bottom-right corner of the tapped cell's background is its
        // selection border.
        assertEquals(Color.RED, background.getPixel(cell.getWidth() - 2, cell.getHeight() - 2));
        // The screen text is cut at the Dentist row. The row lists the description, the location,
        // one line per reminder and then the date with the start and end times.
        assertEquals("Check-up\n10 Main Street\nreminder by ALERT  10 minuts before\nreminder by EMAIL  60 minuts before\n"
                + new SimpleDateFormat("dd/MM/yyyy").format(data(t[0], t[1]).date) + "  06:00-12:00", Launcher.screen(dialog)
                .split("--\nDentist\n")[1].split("\n--")[0]);
        // The Dentist bar (06:00-12:00) runs from a quarter to half of the chart.
        int w = dialog.chart.width;
        // A 24-hour chart puts 06:00 at w/4 and 12:00 at w/2; on a 720 px chart that is x 180 to
        // 360. The pixels 2 px inside each end are in the bar, and the pixel 2 px before the start
        // is blank.
        assertEquals(Color.parseColor("#1565C0"), dialog.chart.chartBmp.getPixel(w / 4 + 2, 10));
        assertEquals(Color.parseColor("#1565C0"), dialog.chart.chartBmp.getPixel(w / 2 - 2, 10));
        assertEquals(0, dialog.chart.chartBmp.getPixel(w / 4 - 2, 10));
        Calendar now = Calendar.getInstance();
        // The black mark at row 30 sits at the minutes since midnight times w/1440; at 18:00 that
        // is 1080 minutes, so x is 3w/4.
        assertEquals(Color.BLACK, dialog.chart.chartBmp.getPixel(w * (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) / 1440, 30));
        TextView place = dialog.listView.getAdapter().getView(0, null, dialog.listView).findViewById(R.id.placeTv);
        // The location text is linked to a geo: query URL built from the address.
        assertEquals("geo:0,0?q=10 Main Street", ((Spanned) place.getText()).getSpans(0, 3, URLSpan.class)[0].getURL());
    }

    @Test
    public void longPressAndDoubleTapAddAnEventAtTheCellsTime() {
        Button cell = CalendarDialog.dayButtons[5][5];
        long down = SystemClock.uptimeMillis();
        // A finger held down for 1000 ms of looper time is a long press. It starts an insert into
        // the events table, with the pressed cell's date as the begin time.
        touch(cell, down, 0, MotionEvent.ACTION_DOWN, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent insert = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        assertEquals(data(5, 5).date, insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        touch(cell, down, 1000, MotionEvent.ACTION_UP, 10);
        // Two taps with 100 ms of looper time between them make a double tap, which starts a
        // second insert.
        tap(cell);
        tap(cell);
        assertEquals(Intent.ACTION_INSERT, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void editOpensTheEventOrTheRepeatingEventsTime() {
        View dentist = dialog.listView.getAdapter().getView(0, null, dialog.listView);
        // Dentist has no rrule, so its edit button opens the event by id. Yoga repeats weekly, so
        // its edit button opens the calendar's time view at this instance's start.
        dentist.findViewById(R.id.editBtn).performClick();
        CalendarEvent event = (CalendarEvent) dialog.listView.getAdapter().getItem(0);
        assertEquals("content://com.android.calendar/events/" + event.getEventId(), shadowOf(app).getNextStartedActivity().getDataString());
        View yoga = dialog.listView.getAdapter().getView(1, null, dialog.listView);
        yoga.findViewById(R.id.editBtn).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.android.calendar/time/" + ((CalendarEvent) dialog.listView.getAdapter().getItem(1)).getStarttime(), view.getDataString());
        // Cell [0][0] is painted white by hand; clicking the Yoga row must redraw the cells so
        // that this color is gone.
        CalendarDialog.dayButtons[0][0].setTextColor(Color.WHITE);
        yoga.performClick();
        assertFalse(Color.WHITE == CalendarDialog.dayButtons[0][0].getCurrentTextColor());
    }

    /**
     * Opens the menu from the dialog's menu button and returns the dialog shown most recently,
     * which is the menu.
     */
    MenuDialog menu() {
        dialog.findViewById(R.id.menuBtn).performClick();
        return (MenuDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void menuOpensTheCalendarSharesRatesAndShowsHebrewDates() {
        // btn1 opens the device calendar and shows a toast.
        menu().findViewById(R.id.btn1).performClick();
        Intent calendar = shadowOf(app).getNextStartedActivity();
        assertTrue(calendar.hasCategory(Intent.CATEGORY_APP_CALENDAR));
        assertEquals("swipe on google calendar for settings", ShadowToast.getTextOfLatestToast());
        // btn2 opens a chooser that wraps a SEND intent.
        menu().findViewById(R.id.btn2).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // btn3 opens the rating dialog; its positive button opens the store page.
        menu().findViewById(R.id.btn3).performClick();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate application", shadowOf(rate).getTitle().toString());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://play.google.com/store/apps/details?id=com.oblafen.calendarapp",
                shadowOf(app).getNextStartedActivity().getDataString());

        // Cell text stays empty until the Hebrew dates option is on.
        assertEquals("", data(2, 2).txt);
        menu().findViewById(R.id.cb1).performClick();
        // Ticking cb1 stores true under "hebrewHolyday" in the activity's preferences, and each
        // cell's text then starts with its civil date.
        assertTrue(dialog.act.getPreferences(0).getBoolean("hebrewHolyday", false));
        assertTrue(data(2, 2).txt.startsWith(new SimpleDateFormat("dd-MMM-yyyy").format(data(2, 2).date)));
        int[] t = todayCell();
        // Today still has its two events after the grid is rebuilt.
        assertEquals(2, data(t[0], t[1]).daylist.size());
    }

    @Test
    public void backReportsCloseAndClearsTheSharedDialog() {
        String[] said = new String[2];
        // Records what the dialog sends to its listener.
        dialog.dialogListener = (k, v) -> {
            said[0] = k;
            said[1] = v;
        };
        dialog.onBackPressed();
        // Back sends the pair "" and "close", clears the static dialog and dismisses it.
        assertEquals(Arrays.asList("", "close"), Arrays.asList(said));
        assertNull(CalendarDialog.calendarDialog);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void gridStartsAtMidnightWhateverTheTimeOfDay() throws Exception {
        // The month is set mid-afternoon, with seconds and milliseconds. Going back one month
        // shows March 2026, whose 1st is a Sunday and so is cell [0][0].
        CalendarDialog.mainCal.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse("2026-04-10 15:30:45.123"));
        dialog.findViewById(R.id.prevMonthBtn).performClick();
        Launcher.waitForEvents(dialog);
        // The cell date is exactly local midnight, with no 15:30:45.123 carried over, and the cell
        // holds Breakfast and Run.
        assertEquals(Launcher.time("2026-03-01 00:00"), data(0, 0).date);
        assertEquals(2, data(0, 0).daylist.size());
    }
}
