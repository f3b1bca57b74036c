package com.oblafen.mycalendar;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class CalendarContentResolver {

    Context context;
    ContentResolver contentResolver;
    /**
     * Kept as a field, so every getCalendars call appends after the names from earlier calls; two
     * calls on the same object list each calendar twice.
     */
    ArrayList<String> calendars = new ArrayList<>();

    public CalendarContentResolver(Context c) {
        context = c;
        contentResolver = context.getContentResolver();
    }

    public static final Uri CALENDAR_URI = Uri.parse("content://com.android.calendar/calendars");
    /**
     * getCalendars reads name, display name and visible by their positions 0, 1 and 3 here, so
     * this order must stay; the color is found by column name.
     */
    public static final String[] FIELDS = {
            CalendarContract.Calendars.NAME,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.CALENDAR_COLOR,
            CalendarContract.Calendars.VISIBLE
    };

    public ArrayList<String> getCalendars() {
        Cursor calendarCursor = contentResolver.query(CALENDAR_URI, FIELDS, null, null, null);
        System.out.println("CalendarContentResolver " + calendarCursor.getCount());
        try {
            if (calendarCursor.getCount() > 0) {
                while (calendarCursor.moveToNext()) {
                    // Get calendar name
                    String name = calendarCursor.getString(0);
                    String displayName = calendarCursor.getString(1);
                    String color = calendarCursor.getString(calendarCursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_COLOR));
                    // The provider stores visible as 0 or 1, and anything but "0" counts as
                    // selected; of the values read, only the display name is kept.
                    Boolean selected = !calendarCursor.getString(3).equals("0");   // visible
                    System.out.println("getCalendars  name : " + name + "  displayName: " + displayName);
                    calendars.add(displayName);
                }
            }
        } catch (AssertionError ex) {
        }
        calendarCursor.close();
        return calendars;
    }

    private Cursor getCalendarManagedCursor(String[] projection, String where, String calUri, String sortOrder) {
        Cursor cursor = null;
        Uri calendars = Uri.parse("content://calendar/" + calUri);
        ContentResolver cr = context.getContentResolver();

        try {
            // where is passed with no selection arguments, so any values must already be written
            // into it.
            cursor = cr.query(calendars, projection, where, null, sortOrder);
        } catch (IllegalArgumentException e) {
            Log.i(CALENDAR, "         ****  Not a pre 2.1 uri");
            Log.w(CALENDAR, "Failed to get provider at 2.1 [" + calendars.toString() + "]");
        }

        // The second authority is tried when the first query threw or gave null; if both fail, the
        // method returns null.
        if (cursor == null) {
            try {
                calendars = Uri.parse("content://com.android.calendar/" + calUri);
                cursor = cr.query(calendars, projection, where, null, sortOrder);
            } catch (IllegalArgumentException e) {
                Log.i(CALENDAR, "         ****  Not a post 2.1 uri");
                Log.w(CALENDAR, "Failed to get provider at 2.2 [" + calendars.toString() + "]");
            }
        }
        return cursor;
    }

    private static final String CALENDAR = "CalendarActivity";

    /**
     * start and end are epoch milliseconds; returns an empty list when no visible instance begins
     * in that range.
     */
    public static ArrayList<CalendarEvent> GetListofEventsforCalendarBetweenDates(Context c, long start, long end) {
        ArrayList<CalendarEvent> daylist = new ArrayList<>();

        String[] INSTANCE_PROJECTION = new String[]{
                CalendarContract.Instances.CALENDAR_ID, // 0
                CalendarContract.Instances.TITLE, // 1
                CalendarContract.Instances.ORGANIZER, // 2
                CalendarContract.Instances.RRULE,  // 3
                CalendarContract.Instances.DESCRIPTION,  //4
                CalendarContract.Instances.BEGIN,  //5
                CalendarContract.Instances.END,  //6
                CalendarContract.Instances.EVENT_LOCATION,  //7
                CalendarContract.Instances.ALL_DAY, //8
                CalendarContract.Instances.EVENT_ID,//9
                CalendarContract.Instances.CALENDAR_DISPLAY_NAME, //10
                CalendarContract.Instances.ORIGINAL_SYNC_ID, //11
                CalendarContract.Instances.DISPLAY_COLOR, //12
        };

        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        // An Instances URI must carry a begin and end in its path; the provider expands repeating
        // events over that range, and the selection below keeps the instances that begin in it.
        ContentUris.appendId(builder, start);
        ContentUris.appendId(builder, end);
        Uri eventsUri = builder.build();
        // With start 1000 and end 2000, the selection reads begin >= 1000 and begin <= 2000 and
        // visible = 1, so instances from hidden calendars are dropped and rows come back oldest
        // first.
        Cursor cursor = c.getContentResolver().query(eventsUri, INSTANCE_PROJECTION, CalendarContract.Instances.BEGIN + " >= " + start + " and " + CalendarContract.Instances.BEGIN + " <= " + end + " and " + CalendarContract.Instances.VISIBLE + " = 1", null, "begin ASC");
        // moveToFirst fails on an empty cursor, so the loop is skipped and only the null check
        // remains before returning.
        if (cursor != null && cursor.moveToFirst()) {
            // Column indexes are looked up once by name, so the reads below do not depend on the
            // projection order.
            int titleIndex = cursor.getColumnIndex(CalendarContract.Instances.TITLE);
            int descriptionIndex = cursor.getColumnIndex(CalendarContract.Instances.DESCRIPTION);
            int startIndex = cursor.getColumnIndex(CalendarContract.Instances.BEGIN);
            int endIndex = cursor.getColumnIndex(CalendarContract.Instances.END);
            int locationIndex = cursor.getColumnIndex(CalendarContract.Instances.EVENT_LOCATION);
            int allDayIndex = cursor.getColumnIndex(CalendarContract.Instances.ALL_DAY);
            int eventIdIndex = cursor.getColumnIndex(CalendarContract.Instances.EVENT_ID);
            int CalIdIndex = cursor.getColumnIndex("CALENDAR_ID");
            int CalOrganizerIndex = cursor.getColumnIndex("ORGANIZER");
            int CalRRULEIndex = cursor.getColumnIndex("RRULE");
            int CalDisplayNameIndex = cursor.getColumnIndex(CalendarContract.Instances.CALENDAR_DISPLAY_NAME);
            int OriginalIndex = cursor.getColumnIndex(CalendarContract.Instances.ORIGINAL_SYNC_ID);
            int CalColorIndex = cursor.getColumnIndex(CalendarContract.Instances.DISPLAY_COLOR);

            do {
                String title = cursor.getString(titleIndex);
                String description = cursor.getString(descriptionIndex);
                long dtStart = cursor.getLong(startIndex);
                long dtend = cursor.getLong(endIndex);
                String location = cursor.getString(locationIndex);
                String allDay = cursor.getString(allDayIndex);
                String id = cursor.getString(eventIdIndex);
                String CalId = cursor.getString(CalIdIndex);
                String CalOrganizer = cursor.getString(CalOrganizerIndex);
                String CalRRULE = cursor.getString(CalRRULEIndex);
                String CalDisplayName = cursor.getString(CalDisplayNameIndex);
                String Original = cursor.getString(OriginalIndex);
                String colorString = cursor.getString(CalColorIndex);
                // DISPLAY_COLOR is an integer color value; read as text, it is parsed back to that
                // int, negative values included.
                int color = Integer.parseInt(colorString);

                HashMap<Integer, String> RemindersMap;
                // Each instance costs one more provider query for its reminders; a RemoteException
                // leaves the event with a null map instead of stopping the loop.
                try {
                    RemindersMap = getLocalReminders(c, Long.parseLong(id));
                } catch (RemoteException e) {
                    RemindersMap = null;
                    e.printStackTrace();
                }

                CalendarEvent myevent = new CalendarEvent(title, description, dtStart, dtend, location, allDay, id, CalId, CalOrganizer, CalRRULE, RemindersMap, CalDisplayName, Original, color);
                // contains compares by CalendarEvent.equals and scans the list each time, so the
                // check grows with the number of events kept.
                if (!daylist.contains(myevent)) {
                    daylist.add(myevent);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return daylist;
    }

    /**
     * Indexed by the Reminders METHOD value: 0 default, 1 alert, 2 email, 3 SMS, 4 alarm.
     */
    public static String[] RemindersMETHOD = {"DEFAULT", "ALERT", "EMAIL", "SMS", "ALARM"};

    public static HashMap<Integer, String> getLocalReminders(final Context context, long eventId) throws RemoteException, SQLiteException {
        ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR);
        // The event id is bound to the ? placeholder rather than written into the selection text.
        Cursor cursor = context.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI, new String[]{
                        CalendarContract.Reminders._ID,
                        CalendarContract.Reminders.MINUTES,
                        CalendarContract.Reminders.METHOD,
                },
                String.format("(%s = ?)", CalendarContract.Reminders.EVENT_ID),
                new String[]{String.valueOf(eventId)},
                null);
        HashMap<Integer, String> alarms = new HashMap<>();
        // A null cursor gives an empty map.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 1 is MINUTES, the lead time before the event, and it becomes the map key.
                int remind = cursor.getInt(1);
                String labelseting = RemindersMETHOD[Integer.parseInt(cursor.getString(2))];
                // Reminders with the same minutes share one key, so the later row wins: 10 alert
                // then 10 email leaves {10=EMAIL}.
                alarms.put(remind, labelseting);
            }
            cursor.close();
        }
        return alarms;
    }
}
