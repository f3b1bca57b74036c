/*
 * Renders a calendar as a bitmap and sets it on the widget's image view. The widget layout is
 * inflated only to measure a size, and the bitmap is split into a 7 by 7 grid: a header row, then
 * six weeks starting on the Sunday on or before the 1st of the current month. Events for that span
 * are fetched once and checked against each cell. A single Calendar, rightnow, moves forward one
 * day for each non-header cell, so the cell order and the dates stay in step.
 */
package com.oblafen.mycalendar.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.oblafen.mycalendar.CalendarContentResolver;
import com.oblafen.mycalendar.CalendarEvent;
import com.oblafen.mycalendar.R;
import com.oblafen.mycalendar.Util;

import java.util.ArrayList;
import java.util.Calendar;

public class WidgetUtil {


    public static void setimage(Context context, RemoteViews remoteViews) {

        LayoutInflater layoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The named local gives the null a ViewGroup type; with no parent, the inflated root is
        // not attached to anything.
        final ViewGroup nullParent = null;
        ViewGroup view = (ViewGroup) layoutInflater.inflate(R.layout.widgetlayout, nullParent);

        view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        float imageviewheight = view.getMeasuredHeight();
        float imageviewwidth = view.getMeasuredWidth();
        // The measured size becomes the bitmap size; a width or height of zero makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(((int) imageviewwidth), ((int) imageviewheight), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();

        // An alpha of 20 out of 255 gives a mostly transparent background tint.
        paint.setColor(Color.argb(20, 35, 174, 136));
        paint.setStyle(Paint.Style.FILL);//填充模式
        canvas.drawPaint(paint);//画布填充
        Calendar rightnow = Calendar.getInstance();
        int thismonth = rightnow.get(Calendar.MONTH);
        // Today is kept as a day of year so that it can be compared with each cell's day of year.
        int today = rightnow.get(Calendar.DAY_OF_YEAR);
        // Moving to midnight on the 1st makes starttime begin at the start of that day.
        rightnow.set(Calendar.DATE, 1);

        rightnow.set(Calendar.HOUR_OF_DAY, 0);

        rightnow.set(Calendar.MINUTE, 0);
        rightnow.set(Calendar.SECOND, 0);
        rightnow.set(Calendar.MILLISECOND, 0);
        // Move back to the Sunday on or before the first day of the month
        int subtract = rightnow.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        // Example: if the 1st is a Wednesday, DAY_OF_WEEK is 4, SUNDAY is 1, and the date moves
        // back 3 days; add carries across month and year borders.
        rightnow.add(Calendar.DAY_OF_YEAR, -subtract);
        long starttime = rightnow.getTimeInMillis();
        Calendar endtimec = Calendar.getInstance();
        endtimec.add(Calendar.DAY_OF_YEAR, -subtract);

        // Six weeks minus one minute
        endtimec.add(Calendar.MINUTE, 6 * 7 * 24 * 60 - 1);
        long endtime = endtimec.getTimeInMillis();
        ArrayList<CalendarEvent> events = CalendarContentResolver.GetListofEventsforCalendarBetweenDates(context, starttime, endtime);

        // There are seven columns and seven rows (header plus six weeks); for example, a 700 by
        // 490 bitmap gives cells of 100 by 70.
        float itemwidth = imageviewwidth / 7;
        float itemheight = imageviewheight / 7;

        // 线条画笔对象


        Paint mgridline = new Paint();
        // With the default fill style, this paint fills each whole cell; the inset block drawn on
        // top leaves a 1 px yellow border.
        mgridline.setColor(Color.YELLOW);
        mgridline.setStrokeWidth(1);

        Paint mdayblock = new Paint();
        mdayblock.setStyle(Paint.Style.FILL);
        mdayblock.setColor(Color.YELLOW);

        // The path starts empty, so no marker is drawn until an event sets a triangle.
        Path eventsign = new Path();
        Paint mpaintevent = new Paint();
        mpaintevent.setStyle(Paint.Style.FILL);

        paint = new Paint();

        paint.setTextSize(15);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.create("Arial", Typeface.BOLD));

        boolean isworkcalendarevent = false;

        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 7; j++) {

                // Cell bounds are float positions truncated to ints; with itemwidth 100, column 2
                // spans 200 to 300.
                Rect me = new Rect((int) (j * itemwidth), (int) (i * itemheight), (int) ((j + 1) * itemwidth), (int) ((i + 1) * itemheight));

                // The same cell inset by 1 px on each side, drawn over the border.
                Rect meColor = new Rect((int) (j * itemwidth + 1), (int) (i * itemheight + 1), (int) ((j + 1) * itemwidth - 1), (int) ((i + 1) * itemheight - 1));
                String value;

                // The first row is a header numbered 1 to 7
                if (i == 0) {
                    mdayblock.setColor(Color.BLUE);
                    paint.setColor(Color.YELLOW);

                    // Header labels run from 1 to 7, one per column.
                    value = (j + 1) + "";
                } else {

                    // These are read before rightnow is moved forward, so they describe the date
                    // that this cell shows.
                    int cellmonth = rightnow.get(Calendar.MONTH);
                    int cellday = rightnow.get(Calendar.DAY_OF_YEAR);
                    // The flag is reset for each cell so that it reflects only the events on this
                    // day.
                    isworkcalendarevent = false;

                    for (CalendarEvent event : events
                            ) {
                        int startevent = Util.getDayOfYear(event.getStarttime());
                        int endevent = Util.getDayOfYear(event.getEndtime());

                        // Only day-of-year numbers are compared: a cell matches an event that
                        // starts or ends on that day, and days strictly inside a multi-day event
                        // do not match.
                        if (cellday == startevent || cellday == endevent) {

                            if (i != 0) {
                                // parseInt throws NumberFormatException if the calendar id is not
                                // numeric; ids of 4 and above count as work events (cyan text),
                                // while lower ids get a red corner triangle.
                                int calendarId = Integer.parseInt(event.getCalendarId());
                                if (calendarId >= 4) {
                                    isworkcalendarevent = true;
                                } else {
                                    mpaintevent.setColor(Color.RED);

                                    // A triangle in the cell's top-left corner, half a cell wide
                                    // and half a cell high.
                                    eventsign = drawTriangle((int) (j * itemwidth), (int) (i * itemheight), (int) (itemwidth / 2), (int) (itemheight / 2));

                                    // The last matching event decides the flag, since an event
                                    // with a lower id sets it back to false.
                                    isworkcalendarevent = false;
                                }

                            }
                        }
                    }

                    // Days outside the current month get a gray block; days in the month get a
                    // black one.
                    if (cellmonth == thismonth) {
                        mdayblock.setColor(Color.BLACK);
                    } else {
                        mdayblock.setColor(Color.GRAY);
                    }
                    // Today always shows green with red text, whatever events it has.
                    if (cellday == today) {
                        paint.setColor(Color.RED);
                        mdayblock.setColor(Color.GREEN);
                    } else if (!isworkcalendarevent) {
                        paint.setColor(Color.WHITE);
                    } else {
                        paint.setColor(Color.CYAN);
                    }

                    value = rightnow.get(Calendar.DAY_OF_MONTH) + "";

                    // Moving forward one day per cell lets the 42 cells cover six weeks.
                    rightnow.add(Calendar.DAY_OF_YEAR, 1);
                }

                // The draw order is border, inner block, event marker, then the day number on top.
                canvas.drawRect(me, mgridline);
                canvas.drawRect(meColor, mdayblock);
                canvas.drawPath(eventsign, mpaintevent);

                // The text is centred horizontally by Align.CENTER, with its baseline a third of a
                // cell above the bottom; a cell height of 70 puts it about 23 px up.
                canvas.drawText(value, me.left + itemwidth / 2,
                        (me.bottom - (itemheight / 3)), paint);


            }

        }


        // The finished bitmap goes into the image view that onUpdate attaches the click intent to.
        remoteViews.setImageViewBitmap(R.id.iv, bitmap);

    }

    /**
     * A right triangle with its right angle at (x, y), one leg running right by length and the
     * other running down by height.
     */
    private static Path drawTriangle(int x, int y, int length, int height) {
        Point t1 = new Point(x, y);
        Point t2 = new Point(x + length, y);
        Point t3 = new Point(x, y + height);
        Path path1 = new Path();
        path1.setFillType(Path.FillType.EVEN_ODD);
        path1.moveTo(t1.x, t1.y);
        path1.lineTo(t2.x, t2.y);
        path1.lineTo(t3.x, t3.y);
        path1.close();
        return path1;
    }

    private static float setTextSizeForHeight(float itemheight, String days) {
        Paint dayspaint = new Paint();
        dayspaint.setTextSize(70);
        //设置高度
        Rect rgg = new Rect();
        dayspaint.getTextBounds(days, 0, days.length(), rgg);
        // Scales the size in proportion so that the text bounds height matches itemheight; if the
        // bounds are 50 px tall at size 70, itemheight 25 gives 25 × 70 / 50 = 35. An empty string
        // gives zero height, and the float division then yields infinity.
        float textSize = (itemheight) * (70) / rgg.height();
        return textSize;
    }


}
