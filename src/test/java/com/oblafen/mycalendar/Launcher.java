/*
 * Runs the app and its widget under Robolectric with the calendar filled from pipe-separated
 * records, then prints and saves what appears. loadCalendar registers a CalendarProvider under the
 * com.android.calendar authority and inserts calendars, events and reminders through the
 * ContentResolver; time turns each record's time text into epoch milliseconds. startApp and
 * showMonth replay the start steps (focus, permission grant, focus again), then waitForEvents
 * polls the progress bar while idling the main looper until the worker's load ends. screen turns
 * the dialog's state into text. WidgetHost supplies two AppWidgetManager calls that the widget
 * path needs. The other tests in the package use the same helpers.
 */
package com.oblafen.mycalendar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProvider;
import com.oblafen.calendarapp.MainActivity;
import com.oblafen.mycalendar.widget.MainWidget;
import com.oblafen.mycalendar.widget.WidgetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Not a test: does the host's part for the README's start commands (mvn test -Dtest=Launcher#app
 * or #widget, -Ddata=FILE). It registers the stand-in calendar provider, fills it from the data
 * file, starts the app as Android would, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Launcher.WidgetHost.class)
public class Launcher {

    /** The home screen's part that Robolectric's AppWidgetManager leaves out: updates by provider, and partial updates. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // A provider-wide update goes to each widget id bound to that provider.
            updateAppWidget(getAppWidgetIds(provider), views);
        }

        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            // Applies the given actions onto the view that is already shown, without replacing it.
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        }
    }

    /**
     * Read and write calendar permissions together; tests deny these to start the app without
     * access.
     */
    static final String[] CALENDAR = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};

    /** Registers the stand-in provider and fills it with the data file's records. */
    static ContentResolver loadCalendar(List<String> lines) throws Exception {
        // Uses the plain provider; the overload takes a subclass so that a test can intercept
        // queries.
        return loadCalendar(CalendarProvider.class, lines);
    }

    static ContentResolver loadCalendar(Class<? extends CalendarProvider> provider, List<String> lines) throws Exception {
        // Each call registers a new provider instance under the calendar authority.
        Robolectric.setupContentProvider(provider, "com.android.calendar");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (String line : lines) {
            // The added "| " keeps a trailing field, because split drops trailing empty strings.
            // Dentist's line then gives f[7] "" and f[8] "10:1 60:2", and a line ending in "||"
            // still reaches index 8.
            String[] f = (line + "| ").split("\\|");
            ContentValues v = new ContentValues();
            if (f[0].equals("calendar")) {
                // The explicit _id lets event records refer to their calendar by number.
                v.put("_id", Long.parseLong(f[1]));
                v.put("name", f[2]);
                v.put("calendar_displayName", f[3]);
                // "#1565C0" becomes the int color stored for the calendar; the trim removes the
                // padding when color is the line's last field.
                v.put("calendar_color", Color.parseColor(f[4].trim()));
                resolver.insert(CalendarContract.Calendars.CONTENT_URI, v);
            } else if (f[0].equals("event")) {
                v.put("calendar_id", Long.parseLong(f[1]));
                v.put("title", f[2]);
                v.put("description", f[3]);
                v.put("eventLocation", f[4]);
                v.put("dtstart", time(f[5]));
                v.put("dtend", time(f[6]));
                // An empty rrule field is stored as null, which marks an event that does not
                // repeat.
                v.put("rrule", f[7].isEmpty() ? null : f[7]);
                // The new event's row id is read from the returned URI; its reminders need it.
                long id = ContentUris.parseId(resolver.insert(CalendarContract.Events.CONTENT_URI, v));
                // Reminders are space-separated minutes:method pairs: "10:1 60:2" inserts 10
                // minutes with method 1 and 60 minutes with method 2. An empty field splits to one
                // empty string, which is skipped.
                for (String reminder : f[8].trim().split(" +")) {
                    if (reminder.isEmpty()) continue;
                    ContentValues r = new ContentValues();
                    r.put("event_id", id);
                    r.put("minutes", Integer.parseInt(reminder.split(":")[0]));
                    r.put("method", Integer.parseInt(reminder.split(":")[1]));
                    resolver.insert(CalendarContract.Reminders.CONTENT_URI, r);
                }
            }
        }
        return resolver;
    }

    /** yyyy-MM-dd HH:mm, or +N HH:mm / -N HH:mm for N days from today. */
    static long time(String text) throws Exception {
        // Text without a leading +N or -N is read as "yyyy-MM-dd HH:mm" in the default time zone.
        String[] parts = text.trim().split(" ");
        if (!parts[0].matches("[+-]\\d+")) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text.trim()).getTime();
        }
        Calendar c = Calendar.getInstance();
        // HH:mm is parsed only for its hour and minute: "13:00" gives 780 minutes.
        c.setTime(new SimpleDateFormat("HH:mm").parse(parts[1]));
        int minutes = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        c = Calendar.getInstance();
        // Calendar is lenient by default, so hour 0 with minute 780 rolls over to 13:00 today.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, minutes);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // The day offset may be negative; "-1" passes through parseInt as it is.
        c.add(Calendar.DAY_OF_YEAR, Integer.parseInt(parts[0].replace("+", "")));
        return c.getTimeInMillis();
    }

    static void idle() {
        // Runs the main looper's tasks that are due, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What the window manager and the user do once the month dialog is shown: the dialog gets
     * focus, the user grants what it asks for, it gets focus again; then the main looper runs
     * until the worker thread's events are in.
     */
    static CalendarDialog showMonth(Activity activity) throws Exception {
        // Lets the dialog built during the activity's setup be created and shown.
        idle();
        CalendarDialog dialog = CalendarDialog.calendarDialog;
        // The first focus makes the dialog ask for permissions; the grant covers exactly what was
        // last requested.
        dialog.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Drops the activity starts recorded so far.
        shadowOf(activity).clearNextStartedActivities();
        dialog.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        waitForEvents(dialog);
        return dialog;
    }

    static void waitForEvents(CalendarDialog dialog) throws Exception {
        // Polls up to 500 times at 10 ms, about five seconds, and stops as soon as progress reads
        // 0; running out of tries raises nothing. The sleep lets the worker thread run, and idle
        // delivers what it posted.
        for (int i = 0; i < 500 && dialog.progressButton.getProgress() != 0; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    static CalendarDialog startApp() throws Exception {
        // setup runs the activity through create, start and resume before the month is shown.
        return showMonth(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    static String screen(CalendarDialog d) {
        // Prints the month title, the weekday headers padded to 8 characters, and six rows of cell
        // texts with the event count in brackets. Cell 14 with two events prints "14(2)". The day
        // text follows if it is visible, then each list row's visible fields after "--".
        StringBuilder s = new StringBuilder(d.calendarTv.getText() + "\n");
        for (int id : new int[]{R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6, R.id.tv7}) {
            s.append(String.format("%-8s", ((TextView) d.findViewById(id)).getText()));
        }
        for (int i = 0; i < 6; i++) {
            s.append("\n");
            for (int j = 0; j < 7; j++) {
                int count = ((BtnData) CalendarDialog.dayButtons[i][j].getTag()).daylist.size();
                s.append(String.format("%-8s", CalendarDialog.dayButtons[i][j].getText() + (count > 0 ? "(" + count + ")" : "")));
            }
        }
        if (d.dayTextView.getVisibility() == View.VISIBLE) {
            s.append("\n\nDay: ").append(d.dayTextView.getText());
        }
        for (int i = 0; d.listView.getAdapter() != null && i < d.listView.getAdapter().getCount(); i++) {
            View row = d.listView.getAdapter().getView(i, null, d.listView);
            s.append("\n--");
            for (int id : new int[]{R.id.titleTv, R.id.descriptionTv, R.id.placeTv, R.id.reminderTv, R.id.dateTv}) {
                TextView tv = row.findViewById(id);
                if (tv.getVisibility() == View.VISIBLE) s.append("\n").append(tv.getText());
            }
        }
        return s.toString();
    }

    static void save(Bitmap bitmap, String name) throws Exception {
        // Creates target if it is missing; each image is written there as a full-quality PNG.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/" + name)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/" + name);
    }

    static List<String> data() throws Exception {
        // -Ddata=FILE overrides the default data file; each line is one record.
        return Files.readAllLines(Paths.get(System.getProperty("data", "src/test/resources/events.txt")));
    }

    @Test
    public void app() throws Exception {
        loadCalendar(data());
        CalendarDialog dialog = startApp();
        System.out.println(screen(dialog));
        View decor = dialog.getWindow().getDecorView();
        // The dialog's whole window is drawn into an ARGB bitmap of the same size.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        save(bitmap, "calendar.png");
    }

    @Test
    public void widget() throws Exception {
        loadCalendar(data());
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creates a widget for MainWidget with the widget layout and takes the view the shadow
        // built for it.
        View view = widgets.getViewFor(widgets.createWidget(MainWidget.class, R.layout.widgetlayout));
        ImageView image = view.findViewById(R.id.iv);
        save(((BitmapDrawable) image.getDrawable()).getBitmap(), "widget.png");
        // Tapping the widget image starts an activity. That intent is used to build
        // WidgetActivity, whose month is then shown and printed.
        image.performClick();
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        System.out.println("tap starts " + started.getComponent().getClassName());
        System.out.println(screen(showMonth(Robolectric.buildActivity(WidgetActivity.class, started).setup().get())));
    }
}
