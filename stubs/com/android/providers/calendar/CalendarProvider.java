/*
 * Stand-in for the system calendar provider (authority com.android.calendar), which is the host's
 * and not the app's. Only the launcher and the tests register it; the app's manifest never names
 * it. SQLite-backed: calendars, events and reminders are stored as inserted, and each event is one
 * instance of itself under instances/when/<begin>/<end>.
 */
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

/**
 * Serves query, insert, update and delete from one SQLite database, taking the table from the
 * URI's first path segment; instances queries also get a begin/end overlap filter, and query
 * results are copied into a MatrixCursor.
 */
public class CalendarProvider extends ContentProvider {

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A null database name makes SQLiteOpenHelper keep the database in memory, so the data
        // goes when the provider does, unlike the system provider, which keeps its data on disk.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name TEXT,"
                        + " calendar_displayName TEXT, calendar_color INTEGER, visible INTEGER DEFAULT 1)");
                db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT,"
                        + " description TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER,"
                        + " allDay INTEGER DEFAULT 0, rrule TEXT, organizer TEXT, original_sync_id TEXT)");
                db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER,"
                        + " minutes INTEGER, method INTEGER DEFAULT 0)");
                db.execSQL("CREATE VIEW instances AS SELECT e._id AS _id, e._id AS event_id, e.calendar_id,"
                        + " title, description, eventLocation, dtstart AS begin, dtend AS end, allDay, rrule,"
                        + " organizer, original_sync_id, calendar_displayName, calendar_color AS displayColor,"
                        + " visible FROM events e JOIN calendars c ON e.calendar_id = c._id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String table = path.get(0);
        if (table.equals("instances")) {
            // instances/when/<begin>/<end>: the instances that overlap that range.
            String range = "end >= CAST(? AS INTEGER) AND begin <= CAST(? AS INTEGER)";
            selection = selection == null ? range : "(" + selection + ") AND " + range;
            String[] args = selectionArgs == null ? new String[0] : selectionArgs;
            selectionArgs = Arrays.copyOf(args, args.length + 2);
            selectionArgs[args.length] = path.get(2);
            selectionArgs[args.length + 1] = path.get(3);
        }
        Cursor cursor = helper.getReadableDatabase().query(table, projection, selection, selectionArgs,
                null, null, sortOrder);
        // The provider's cursor crosses a process on a device and looks columns up ignoring case;
        // a MatrixCursor does too, where a SQLiteCursor would not.
        MatrixCursor result = new MatrixCursor(cursor.getColumnNames());
        while (cursor.moveToNext()) {
            Object[] row = new Object[cursor.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER ? (Object) cursor.getLong(i) : cursor.getString(i);
            }
            result.addRow(row);
        }
        cursor.close();
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insertOrThrow(uri.getPathSegments().get(0), null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(uri.getPathSegments().get(0), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(uri.getPathSegments().get(0), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
