/*
 * Draws a 24-hour timeline for one selected day inside an ImageView. The constructor reads the
 * view's size once and paints a background bitmap with a gradient and one line per hour.
 * clearChart and drawEvents each put a new transparent bitmap over that background. drawEvents
 * draws one bar per event plus a line at the current time. Because the size is read once, the view
 * must already be laid out, or Bitmap.createBitmap throws for a zero width or height.
 */
package com.oblafen.mycalendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.util.Calendar;

public class Chart {


    /**
     * Its color is set again from each event before that event is drawn.
     */
    private Paint eventPaint;
    private Paint markerPaint;
    private Context context;
    Bitmap chartBmp, axisBmp;
    Canvas chartCanvas;
    ImageView imageView;

    /**
     * Read once in the constructor and used for every bitmap and coordinate afterwards.
     */
    int width, height;

    public Chart(Context context, ImageView imageView) {

        this.context = context;
        this.imageView = imageView;
        eventPaint = new Paint();
        eventPaint.setColor(Color.RED);
        eventPaint.setStrokeWidth(5);
        markerPaint = new Paint();
        markerPaint.setColor(Color.BLUE);
        markerPaint.setStrokeWidth(10);
        height = imageView.getHeight();
        width = imageView.getWidth();
        drawaxis();

        imageView.setBackground(new BitmapDrawable(context.getResources(), axisBmp));
    }

    /**
     * Fills the background with a gray-to-yellow-to-gray gradient along the diagonal. It then
     * draws 24 gray lines width/24 pixels apart, labeled 0 to 23. Example: at width 720, space is
     * 30 and hour 6 sits at x = 180.
     */
    private void drawaxis() {


        axisBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas axisBmpcanvas = new Canvas(axisBmp);


        Paint p = new Paint();

        int colors[] = new int[]{
                Color.argb(255, 150, 150, 150), Color.argb(255, 200, 200, 200), Color.argb(255, 220, 220, 220),
                Color.argb(255, 240, 240, 100), Color.argb(255, 255, 255, 50), Color.argb(255, 255, 255, 0),
                Color.argb(255, 255, 255, 50), Color.argb(255, 240, 240, 100), Color.argb(255, 220, 220, 220),
                Color.argb(255, 200, 200, 200), Color.argb(255, 150, 150, 150)
        };
        p.setShader(new LinearGradient(0, 0, width, height, colors, new float[]{0.0f, 0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f}, Shader.TileMode.MIRROR));
        axisBmpcanvas.drawRect(0, 0, width, height, p);

        int space = width / 24;


        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(2);

        Paint txtpaint = new Paint();
        txtpaint.setStrokeWidth(3);
        txtpaint.setStyle(Paint.Style.FILL);
        txtpaint.setStyle(Paint.Style.STROKE);
        // The text size is positive only when space exceeds 15, which means a width of at least
        // 384.
        txtpaint.setTextSize(space - 15);
        txtpaint.setColor(Color.BLACK);
        for (int i = 0; i < 24; i++) {
            int pos = space * i;
            axisBmpcanvas.drawLine(pos, 0, pos, height, paint);
            // Math.max keeps the hour 0 label from starting left of the bitmap. The baseline sits
            // 10 px above the bottom.
            axisBmpcanvas.drawText("" + i, Math.max(pos - 15, 0), height - 10, txtpaint);

        }


    }


    /**
     * Shows an empty transparent layer, so only the hour grid remains visible.
     */
    public void clearChart() {
        chartBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        chartCanvas = new Canvas(chartBmp);

        imageView.setImageBitmap(chartBmp);

    }

    public void drawEvents(BtnData btnData) {
        // A new bitmap on each call, so the previous day's bars disappear.
        chartBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        chartCanvas = new Canvas(chartBmp);
        String selectedDate = Util.getDate(btnData.date);

        if (btnData.daylist != null) {

            eventPaint.setColor(Color.argb(200, 170, 0, 170));

            eventPaint.setStyle(Paint.Style.FILL);
            boolean odd = false;
            for (int i = 0; i < btnData.daylist.size(); i++) {
                CalendarEvent calendarEvent = btnData.daylist.get(i);
                eventPaint.setColor(calendarEvent.getDisplayColor());

                // events starting on an earlier day begin at the left edge, events ending on a later day end at the right edge
                // x = width × secondOfDay / 86400. With width 720, 06:00 (21600 s) maps to 180.
                // The product stays within int only for widths under 24855 px.
                int start = Util.getDate(calendarEvent.getStarttime()).equals(selectedDate) ? ((width * Integer.parseInt(Util.getSecondOfDay(calendarEvent.getStarttime()))) / 86400) : 0;
                // The end uses the same mapping. At width 720, 18:00 (64800 s) maps to 540; an end
                // on a later day is drawn to the right edge.
                int end = Util.getDate(calendarEvent.getEndtime()).equals(selectedDate) ? ((width * Integer.parseInt(Util.getSecondOfDay(calendarEvent.getEndtime()))) / 86400) : width;
                // Bars alternate between the rows y = 2 to 20 and y = 5 to 23.
                Rect r = (odd ? new Rect(start, 5, end, 6 + 17) : new Rect(start, 2, end, 2 + 18));
                chartCanvas.drawRect(r, eventPaint);
                odd = !odd;
            }


        }
        Calendar cal2 = Calendar.getInstance();
        Paint markerPaint = new Paint();
        markerPaint.setStrokeWidth(10);
        markerPaint.setStyle(Paint.Style.FILL);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setColor(Color.BLACK);
        int totalmin = 60 * 24;
        int currenttotalmin = cal2.get(Calendar.HOUR_OF_DAY) * 60 + cal2.get(Calendar.MINUTE);
        // Current time in minutes scaled to the width. At width 720, 14:30 is 870 minutes, so the
        // line is at 720 × 870 / 1440 = 435.
        chartCanvas.drawLine(width * currenttotalmin / totalmin, 0, width * currenttotalmin / totalmin, height, markerPaint);

        // Set as the image, which is drawn above the axis background.
        imageView.setImageBitmap(chartBmp);


    }
}
