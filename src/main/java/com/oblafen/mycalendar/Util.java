/*
 * Static helpers for formatting dates and for repainting the month grid held in
 * CalendarDialog.dayButtons. drawBorder walks all 6 by 7 buttons and reads each button's BtnData
 * tag. It styles each button by month, today, holiday and selection, then bakes the styled
 * background plus an event-count badge from drawBadge into a bitmap that becomes the button's
 * background. The grid must be laid out and every button tagged before drawBorder runs. The other
 * methods turn millisecond times into display strings or into day and second counts.
 */
package com.oblafen.mycalendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;

public class Util {

    public static String getHebrewToday()
    {
        JewishCalendar jc = new JewishCalendar(); // create a Jewish calendar for the current date
        HebrewDateFormatter formatter = new HebrewDateFormatter();// create a formatter
        formatter.setHebrewFormat(true);
        Date date=new Date() ;
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");

        // Returns three newline-separated lines: the Hebrew-formatted date from JewishCalendar,
        // today's date with a short month name, then the holiday text from formatYomTov.
        return formatter.format(jc) + "\n" + sdf.format(date) +
                "\n"+ formatter.formatYomTov(jc) ;

    }

    public static String getDate(long tm)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMMM-yyyy");
        // SimpleDateFormat accepts the millisecond value boxed as a Long; MMMM prints the full
        // month name.
        return sdf.format(tm);
    }


    public static int getDayOfYear(Long starttime)
    {
        // Zero is treated as no time and gives 0, which is never a real day since days start at 1.
        // A null starttime throws on unboxing here.
        if (starttime == 0)
            return 0;
        Calendar cal1=Calendar.getInstance();
        cal1.setTimeInMillis(starttime);
        return cal1.get(Calendar.DAY_OF_YEAR);
    }

    public static String getSecondOfDay(long time)
    {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY,0);
        c.set(Calendar.MINUTE,0);
        c.set(Calendar.SECOND,0);
        c.set(Calendar.MILLISECOND,0); //closestdate in 00:00:00:000
        // Milliseconds since local midnight, divided down to whole seconds, e.g. 01:02:03 gives
        // 3723.
        long x = time - c.getTimeInMillis();
        x = x / 1000;  //second of day

        String s="";
        // Zero-pads to five digits, e.g. 3723 becomes "03723", so string order matches numeric
        // order. A normal day tops out at 86399, which falls inside the last branch.
        if (x < 10)
            s = "0000" + x;
        else if (x < 100)
            s = "000" + x;
        else if (x < 1000)
            s = "00" + x;
        else if (x < 10000)
            s = "0" + x;
        else if (x < 100000)
            s = x + "";
        return s;
    }

    /*************************************************************************************/
    public static void drawBorder(int bordRow, int bordColumn, Context context)
    {
        int r, c, textColor;
        final Animation animation = AnimationUtils.loadAnimation(context, R.anim.milkshake);

        int[] colors = new int[2];
        // One drawable is reused for all cells. It serves as the background only while the button
        // is drawn into its bitmap, after which the bitmap replaces it.
        GradientDrawable shape = new GradientDrawable();
        shape.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        shape.setCornerRadius(0f);
        shape.setShape(GradientDrawable.RECTANGLE);

        // The centre cell's month is taken as the displayed month; cells from other months get the
        // dimmed look and normal weight.
        int month = ((BtnData)CalendarDialog.dayButtons[3][3].getTag()).month();

        for (r = 0; r < 6; r++)         // 6 WEEKS  Lines
        {
            for (c = 0; c < 7; c++)              // 7 DAYS
            {
                // Width and height must be above zero, meaning the grid must already be laid out,
                // or createBitmap throws.
                int w = CalendarDialog.dayButtons[r][c].getWidth();
                int h = CalendarDialog.dayButtons[r][c].getHeight();

                // Get the button tag (with day and month) from current Button
                BtnData btnData = (BtnData) CalendarDialog.dayButtons[r][c].getTag();

                if (btnData.month() == month) {
                    colors[0] = Color.rgb(0, 144, 128);
                    colors[1] = Color.rgb(0, 100, 100);
                    textColor = Color.parseColor("#c4d4af");
                    CalendarDialog.dayButtons[r][c].setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                } else {
                    colors[0] = Color.rgb(192, 192, 192);
                    colors[1] = Color.rgb(100, 100, 100);
                    textColor = Color.BLACK;
                    CalendarDialog.dayButtons[r][c].setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                }

                CalendarDialog.dayButtons[r][c].setText(String.valueOf(btnData.getDayOfMonth()));

                // Today's colours are applied after the month choice, so they override it.
                if (btnData.isToday()) {
                    colors[0] = Color.rgb(250, 150, 250);
                    colors[1] = Color.rgb(50, 50, 50);
                    textColor = Color.parseColor("#009080");
                }

                int borderColor = Color.BLACK;
                int borderWidth = 2;
                // The selected cell gets a red border three times as thick as the others, and
                // later the animation from R.anim.milkshake.
                if ( (r == bordRow) && (c == bordColumn) )
                {
                    borderColor = Color.rgb(255, 0, 0);
                    borderWidth = 6;
                }

                shape.setColors(colors);
                shape.setStroke(borderWidth, borderColor);
                CalendarDialog.dayButtons[r][c].setBackground(shape);

                // Render the button into a bitmap so the badge can be drawn over it
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);

                CalendarDialog.dayButtons[r][c].draw(canvas);
                if (btnData.daylist.size() > 0)
                {
                    // The badge shows how many entries the day's list holds, drawn at the top-left
                    // corner.
                    drawBadge(canvas, String.valueOf(btnData.daylist.size()), 0,0, Color.BLACK,Color.YELLOW);
                }

                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                CalendarDialog.dayButtons[r][c].setBackground(drawable);
                // A holiday sets the text colour last, so it overrides today's colour.
                if (btnData.globalYomTov.size() != 0)
                    textColor = Color.rgb(6, 252, 252);

                CalendarDialog.dayButtons[r][c].setTextColor(textColor);

                /*****************Animation Seleted*******************************/
                if ( (r == bordRow) && (c == bordColumn) )
                    CalendarDialog.dayButtons[r][c].startAnimation(animation);

            }
        }
    }


    /**
     * Sizes the badge from the text bounds of "10" rather than of text, so every badge has the
     * same box. The text is centred at half that width with its baseline on the measured height,
     * and the box is padded by 5 pixels.
     */
    public static void drawBadge(Canvas canvas, String text, int xPos, int yPos, int fcolor, int bcolor)
    {
        Paint textPaint = new Paint();
        Paint backPaint = new Paint();

        textPaint.setColor(fcolor);
        textPaint.setTextSize(40);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Typeface tf = Typeface.create("Arial", Typeface.BOLD);           //Text style
        textPaint.setTypeface(tf);

        String val = "10";
        Rect result  =new Rect();
        textPaint.getTextBounds(val,0,val.length(),result);

        backPaint.setColor(bcolor);
        backPaint.setAntiAlias(true);

        canvas.drawRect(xPos, yPos, xPos + result.width() + 5, yPos + result.height() + 5, backPaint);
        canvas.drawText(text, xPos + result.width() / 2, yPos + result.height(), textPaint);
    }


}
