/*
 * Shows one month as a 6×7 grid of day buttons and fills it with events read from the device
 * calendar. setUp keeps one static instance and shows it. Each time the window regains focus and
 * calendar permissions are granted, a Chart is built and findFirstDay runs. findFirstDay aligns
 * mainCal to the month, computes the grid's time range and weekday headers, and calls update to
 * tag every button with a fresh BtnData. It then queries events on a worker thread and posts them
 * back through handler, where updateEvents sorts them into cells and selects today. Taps, swipes
 * and the arrow buttons either select a cell through btnPerformOnClick or move mainCal by one
 * month and call findFirstDay again.
 */
package com.oblafen.mycalendar;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.dd.processbutton.iml.ActionProcessButton;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.valdesekamdem.library.mdtoast.MDToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import me.grantland.widget.AutofitTextView;

import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;


public class CalendarDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * The single shown instance. setUp creates it only when null, and onBackPressed nulls it, so
     * the next setUp builds a new dialog.
     */
    public static CalendarDialog calendarDialog;
    /**
     * Month cursor shared by every instance, since it is static, so a new dialog opens at the last
     * month viewed. findFirstDay forces the day to 1 and the time to midnight, so only the year
     * and month carry meaning.
     */
    static Calendar mainCal = Calendar.getInstance(); //main calender is in the first of month

    /**
     * The worker in findFirstDay posts its result through this handler so that views are touched
     * on the handler's thread, not on the worker.
     */
    public static Handler handler = new Handler();
    /**
     * Rows are weeks and columns are days, counted from firstday in row-major order. update and
     * updateEvents both depend on that order.
     */
    public static Button[][] dayButtons = new Button[6][7];   // all the buttons on the main view of calendar
    public DialogListener dialogListener;
    AutofitTextView calendarTv;
    Bitmap bitmap;
    Chart chart;
    /**
     * firstday is the midnight of cell [0][0], and endtime is one minute before six weeks later;
     * together they bound the event query. firstday also tells a finished worker whether its grid
     * is still shown.
     */
    long firstday, endtime;
    JewishCalendar jewishCalendar = new JewishCalendar();
    HebrewDateFormatter hebrewDateFormatter = new HebrewDateFormatter();
    int year, month; // current year and month
    ImageView chartView;
    /**
     * Events of the shown grid, without duplicates as judged by CalendarEvent.equals through
     * contains.
     */
    ArrayList<CalendarEvent> eventlist = new ArrayList<>();
    String thisMonthStr;
    FrameLayout listViewFrame;
    ListView listView;
    AutofitTextView dayTextView;

    /**
     * Maps the Util.getDate key of each cell's day to its button. It is rebuilt by update, so
     * updateEvents can find a cell from an event time; times outside the grid give null.
     */
    HashMap<String, Button> btnMap;
    ActionProcessButton progressButton;
    /**
     * Layout ids in the same row-major order as dayButtons, so id b1 is cell [0][0] and b42 is
     * cell [5][6].
     */
    private int[][] dayButtonIds = {
            {R.id.b1, R.id.b2, R.id.b3, R.id.b4, R.id.b5, R.id.b6, R.id.b7},
            {R.id.b8, R.id.b9, R.id.b10, R.id.b11, R.id.b12, R.id.b13, R.id.b14},
            {R.id.b15, R.id.b16, R.id.b17, R.id.b18, R.id.b19, R.id.b20, R.id.b21},
            {R.id.b22, R.id.b23, R.id.b24, R.id.b25, R.id.b26, R.id.b27, R.id.b28},
            {R.id.b29, R.id.b30, R.id.b31, R.id.b32, R.id.b33, R.id.b34, R.id.b35},
            {R.id.b36, R.id.b37, R.id.b38, R.id.b39, R.id.b40, R.id.b41, R.id.b42}
    };

    float mainfrmw, mainfrmh;

    Activity act;
    CustomAdapter customAdapter;
    AutofitTextView weekdayTv1;
    AutofitTextView weekdayTv2;
    AutofitTextView weekdayTv3;
    AutofitTextView weekdayTv4;
    AutofitTextView weekdayTv5;
    AutofitTextView weekdayTv6;
    AutofitTextView weekdayTv7;
    boolean fullScreen;

    /**
     * Private so that instances come only through setUp.
     */
    private CalendarDialog(Activity act, final boolean fullScreen) {
        super(act);
        this.act = act;
        this.fullScreen = fullScreen;

    }

    /**
     * If an instance already exists, the act and fullScreen given here are ignored and that
     * instance is shown again.
     */
    public static CalendarDialog setUp(final Activity act, final boolean fullScreen) {
        if (calendarDialog == null) {
            calendarDialog = new CalendarDialog(act, fullScreen);
        }
        calendarDialog.show();
        return calendarDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.calendarlayout);


        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // In full-screen mode the transparent background set above is removed, so the window shows
        // its default background.
        if (this.fullScreen) {
            getWindow().setBackgroundDrawable(null);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        progressButton = (ActionProcessButton) findViewById(R.id.progressBtn);
        ImageButton ibr = (ImageButton) findViewById(R.id.nextMonthBtn);
        // The tags are not read by onClick, which dispatches on view ids.
        ibr.setTag("next");
        ibr.setOnClickListener(this);

        ImageButton ibl = (ImageButton) findViewById(R.id.prevMonthBtn);
        ibl.setTag("prev");
        ibl.setOnClickListener(this);

        ImageButton rbl = (ImageButton) findViewById(R.id.returnBtn);
        rbl.setOnClickListener(this);

        ImageButton mnbl = (ImageButton) findViewById(R.id.menuBtn);
        mnbl.setOnClickListener(this);

        calendarTv = (AutofitTextView) findViewById(R.id.calendarTv);
        calendarTv.setTag("calendarTv");

        dayTextView = (AutofitTextView) findViewById(R.id.dayTv);

        weekdayTv1 = (AutofitTextView) findViewById(R.id.tv1);
        weekdayTv2 = (AutofitTextView) findViewById(R.id.tv2);
        weekdayTv3 = (AutofitTextView) findViewById(R.id.tv3);
        weekdayTv4 = (AutofitTextView) findViewById(R.id.tv4);
        weekdayTv5 = (AutofitTextView) findViewById(R.id.tv5);
        weekdayTv6 = (AutofitTextView) findViewById(R.id.tv6);
        weekdayTv7 = (AutofitTextView) findViewById(R.id.tv7);


        // Binds all 42 cells by id, sets their text size and gives each a gesture listener that
        // knows its own row and column.
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 7; j++) {
                dayButtons[i][j] = (Button) findViewById(dayButtonIds[i][j]);

                dayButtons[i][j].setTextSize(20);

                // The listener's constructor reads dayButtons[i][j], so the button must be stored
                // first, as in the line above.
                dayButtons[i][j].setOnTouchListener(new MyOnSwipeTouchListener(act, i, j));
            }
        }

        // Makes the formatter write Hebrew characters instead of transliterated text.
        hebrewDateFormatter.setHebrewFormat(true);

        listViewFrame = (FrameLayout) findViewById(R.id.lvFrm);
        listView = (ListView) findViewById(R.id.lv);
        listView.setOnItemClickListener(this);
        chartView = (ImageView) findViewById(R.id.chartIv);

    }

    /**
     * Runs on every gain of focus, so returning from an activity started here, such as event
     * insertion, rebuilds the chart and reloads the month. At this point chartView has been laid
     * out, so the width and height that Chart reads once are its real size.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {

            Permissions.check(act, new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, "CALENDAR permissions are required", new Permissions.Options().setSettingsDialogTitle("Warning!").setRationaleDialogTitle("Info"), new PermissionHandler() {
                @Override
                public void onGranted() {
                    chart = new Chart(act, chartView);
                    findFirstDay();
                }
            });
        }
        super.onWindowFocusChanged(hasFocus);
    }


    /**
     * Tells the host listener the dialog is closing, dismisses it and clears the static instance,
     * so the next setUp creates a new dialog.
     */
    @Override
    public void onBackPressed() {
        if (dialogListener != null) {
            dialogListener.sendMsg("", "close");
        }
        dismiss();
        calendarDialog = null;
        super.onBackPressed();
    }

    /**
     * Walks the 42 cells one day at a time from firstday and gives each a new BtnData holding its
     * midnight time. When the "hebrewHolyday" preference is on, each BtnData also gets the
     * Gregorian-plus-Hebrew date text and the festival name. Example: if firstday is a Sunday the
     * 29th of a 30-day month, cell [0][2] is the 1st of the next month and cell [5][6] is 41 days
     * after firstday.
     */
    public void update() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(firstday);
        int[] colors = new int[2];
        btnMap = new HashMap<>();
        SharedPreferences sharedPreferences = act.getPreferences(Context.MODE_PRIVATE);
        boolean hebrewholiday = sharedPreferences.getBoolean("hebrewHolyday", false);
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 7; j++) {
                Button b = dayButtons[i][j];
                btnMap.put(Util.getDate(cal.getTimeInMillis()), b);
                String dayOfMonthHebrewstr = "";
                String yomtov = "";
                if (hebrewholiday) {
                    Date date = new Date(cal.getTimeInMillis());
                    jewishCalendar.setDate(date);
                    // Gregorian "dd-MMM-yyyy", four spaces, then the Hebrew date of the same day.
                    dayOfMonthHebrewstr = new SimpleDateFormat("dd-MMM-yyyy").format(date) + "    " + hebrewDateFormatter.format(jewishCalendar);
                    yomtov = hebrewDateFormatter.formatYomTov(jewishCalendar);
                }


                BtnData btnData = new BtnData(colors, cal.getTimeInMillis(), yomtov, dayOfMonthHebrewstr);
                b.setTag(btnData);
                // Calendar.add carries into the month and the year, so the grid may span a year
                // end.
                cal.add(Calendar.DAY_OF_YEAR, 1);
                btnData.daylist.clear();
            }
        }
    }

    /**
     * Must run after update, because it reads the BtnData tags and btnMap that update builds. Each
     * event is placed by its start date. Events from calendars whose numeric id is below 4 are
     * added to that cell's daylist. An event from any other calendar adds the label "displayName :
     * title" once, and only if its midpoint falls on the same day of month as the cell. Example:
     * an event from 00:00 on the 5th to 00:00 on the 6th has its midpoint at noon on the 5th, so
     * it labels the 5th. An event from 23:00 on the 4th to 23:00 on the 5th is keyed to the 4th
     * but has its midpoint on the 5th, so it adds no label. A calendar id that is not numeric
     * throws NumberFormatException.
     */
    private void updateEvents() {
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 7; j++) {
                BtnData btnData = (BtnData) dayButtons[i][j].getTag();
                // Gives each cell an empty list before events are distributed, so events of an
                // earlier pass never remain.
                btnData.daylist = new ArrayList<>();
            }
        }
        for (int i = 0; i < eventlist.size(); i++) {
            CalendarEvent calendarEvent = eventlist.get(i);
            String date = Util.getDate(calendarEvent.getStarttime());

            Button button = btnMap.get(date);
            if (button != null) {
                BtnData btnData = (BtnData) button.getTag();
                if (Integer.parseInt(calendarEvent.getCalendarId()) < 4) {
                    btnData.daylist.add(calendarEvent);
                } else {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis((calendarEvent.getEndtime() + calendarEvent.getStarttime()) / 2);
                    if (btnData.getDayOfMonth() == cal.get(Calendar.DAY_OF_MONTH) && !btnData.globalYomTov.contains(calendarEvent.getCalendar_displayName() + " : " + calendarEvent.getEventTitle())) {
                        btnData.globalYomTov.add(calendarEvent.getCalendar_displayName() + " : " + calendarEvent.getEventTitle());
                    }
                }
            }
            // A multi-day event from calendars below 4 is also listed on its end day, so an event
            // from the 3rd to the 5th shows on the 3rd and the 5th but not on the 4th. The
            // day-of-year check keeps a single-day event from being added twice to the same cell.
            button = btnMap.get(Util.getDate(calendarEvent.getEndtime()));
            if (button != null) {
                int startDayOfYear = Util.getDayOfYear(calendarEvent.getStarttime());
                int endDayOfYear = Util.getDayOfYear(calendarEvent.getEndtime());
                if (!(startDayOfYear == endDayOfYear) && Integer.parseInt(calendarEvent.getCalendarId()) < 4) {
                    BtnData btnData = (BtnData) button.getTag();
                    btnData.daylist.add(calendarEvent);
                }
            }
        }
        // Hides the list and the day text. If today is not in the grid, nothing reselects them, so
        // they stay hidden and drawBorder receives -1, -1.
        listView.setAdapter(null);
        listView.setVisibility(View.GONE);
        dayTextView.setVisibility(View.GONE);
        int x = -1;
        int y = -1;
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 7; j++) {
                BtnData btnData = (BtnData) dayButtons[i][j].getTag();
                if (btnData.isToday()) {
                    // Selecting today fills the day text, the list and the chart as a tap would.
                    btnPerformOnClick(act, i, j);
                    x = i;
                    y = j;
                }
            }
        }
        Util.drawBorder(x, y, act);
    }

    @Override
    public void onClick(View v) {

        // Calendar.add carries across the year, so December plus one month becomes January of the
        // next year.
        if (v.getId() == R.id.nextMonthBtn) {
            mainCal.add(Calendar.MONTH, 1);
            findFirstDay();

        } else if (v.getId() == R.id.prevMonthBtn) {
            mainCal.add(Calendar.MONTH, -1);
            findFirstDay();

        } else if (v.getId() == R.id.returnBtn) {
            // Jumps to the current month and year. After findFirstDay has run, mainCal's day is 1,
            // so setting the month cannot roll past the end of a shorter month.
            Calendar cal = Calendar.getInstance();
            mainCal.set(Calendar.MONTH, cal.get(Calendar.MONTH));
            mainCal.set(Calendar.YEAR, cal.get(Calendar.YEAR));
            findFirstDay();


        } else if (v.getId() == R.id.menuBtn) {


            // Flag 1 opens the device calendar app, flag 2 opens a share chooser and flag 3 asks
            // the user to rate the app. The boolean overload redraws the grid.
            MenuDialog menuDialog = new MenuDialog(act);
            menuDialog.menuDialogListener = new MenuDialog.MenuDialogListener() {
                @Override
                public void msg(int flag) {
                    if (flag == 1) {

                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_APP_CALENDAR);
                        act.startActivity(intent);
                        MDToast mdToast = MDToast.makeText(act, "swipe on google calendar for settings",
                                MDToast.LENGTH_LONG, MDToast.TYPE_INFO);
                        mdToast.show();

                    } else  if (flag == 2) {
                        // Any exception from building or starting the share chooser is swallowed,
                        // so the dialog stays open.
                        try {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            String shareBody = "https://play.google.com/store/apps/details?id=com.example.calendarapp \n\n";
                            String shareSub = "PID CONTROL";
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                            act.startActivity(Intent.createChooser(shareIntent, "choose one"));

                        } catch (Exception e) {
                        }

                    } else  if (flag == 3) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(act).setTitle("Rate application")
                                .setMessage("Please, rate the app at PlayMarket\n and add comments to improve the application")
                                .setPositiveButton("RATE", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                            if (act != null) {
                                                // Uses the market scheme when the Play Store package
                                                // is installed. If that package is not found, it
                                                // falls back to the web store address.
                                                String url = "market://details?id=";
                                                try {
                                                    act.getPackageManager().getPackageInfo("com.android.vending", 0);
                                                } catch (PackageManager.NameNotFoundException e) {
                                                    e.printStackTrace();
                                                    url = "https://play.google.com/store/apps/details?id=";
                                                }
                                                // Open the Market by passing the package name.
                                                act.startActivity(new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse(url + act.getPackageName())));
                                            }
                                    }
                                }).setNegativeButton("CANCEL", null);

                            alertDialog.show();

                    }
                }

                @Override
                public void msg(boolean flag) {
                    // Called back from the menu; rebuilds the cells from the stored flag, then
                    // redistributes the current events without a new query.
                    update();
                    updateEvents();
                }
            };
            menuDialog.show();
        }
    }

    /**
     * The context must implement DialogListener, or the cast throws ClassCastException.
     */
    public void setDialogListener(final Context context) {
        this.dialogListener = (DialogListener) context;
    }


    /**
     * Gesture handler for one cell; i and j fix which cell it acts on for its whole life.
     */
    private class MyOnSwipeTouchListener extends OnSwipeTouchListener {
        Button btn;
        Context context;
        int i, j;

        public MyOnSwipeTouchListener(Context context, int i, int j) {
            super(context);
            btn = dayButtons[i][j];
            this.i = i;
            this.j = j;
            this.context = context;
        }

        @Override
        public void onClick() {
            super.onClick();
            btnPerformOnClick(context, i, j);
        }

        @Override
        public void onDoubleClick() {
            // A double tap does the same as a long press.
            super.onDoubleClick();
            onLongClick();
        }

        @Override
        public void onLongClick() {
            // Opens the system insert-event screen with the cell's midnight as the begin time,
            // then marks the cell.
            super.onLongClick();
            BtnData btnData = (BtnData) btn.getTag();
            long eventdate = btnData.date;
            Intent intent = new Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, eventdate);
            act.startActivity(intent);
            Util.drawBorder(i, j, act);
        }

        @Override
        public void onSwipeUp() {
            // Swiping up or right moves back one month; swiping down or left moves forward one
            // month.
            super.onSwipeUp();
            mainCal.add(Calendar.MONTH, -1);
            findFirstDay();

        }

        @Override
        public void onSwipeDown() {
            super.onSwipeDown();
            mainCal.add(Calendar.MONTH, 1);
            findFirstDay();

        }

        @Override
        public void onSwipeLeft() {
            super.onSwipeLeft();
            mainCal.add(Calendar.MONTH, 1);
            findFirstDay();

        }

        @Override
        public void onSwipeRight() {
            super.onSwipeRight();

            mainCal.add(Calendar.MONTH, -1);
            findFirstDay();
        }
    }

    private void findFirstDay() {

        // Shows endless progress until the worker's result arrives.
        progressButton.setMode(ActionProcessButton.Mode.ENDLESS);
        progressButton.setProgress(1);
        //first day is alway day one

        mainCal.set(Calendar.DAY_OF_MONTH, 1);
        mainCal.set(Calendar.HOUR_OF_DAY, 0);
        mainCal.set(Calendar.MINUTE, 0);
        mainCal.set(Calendar.SECOND, 0);
        mainCal.set(Calendar.MILLISECOND, 0);


        year = mainCal.get(Calendar.YEAR);
        month = mainCal.get(Calendar.MONTH);


        //number of days between the start of the week and the first of the month
        int weekday = mainCal.get(Calendar.DAY_OF_WEEK) - 1;

        //find first day
        Calendar firstDaycal = Calendar.getInstance();
        firstDaycal.setTimeInMillis(mainCal.getTimeInMillis());
        firstDaycal.add(Calendar.DAY_OF_YEAR, -weekday);//subtrak the number of week days , ther result is the first day of view
        firstday = firstDaycal.getTimeInMillis();
        Calendar weekdayTxt = Calendar.getInstance();
        weekdayTxt.setTimeInMillis(firstDaycal.getTimeInMillis());
        // The headers are formatted from the real dates of the first row, so they show the
        // locale's short day names, starting on Sunday.
        SimpleDateFormat formatter = new SimpleDateFormat("EE");
        weekdayTv1.setText(formatter.format(weekdayTxt.getTimeInMillis()));
        weekdayTxt.add(Calendar.DAY_OF_YEAR, 1);
        weekdayTv2.setText(formatter.format(weekdayTxt.getTimeInMillis()));
        weekdayTxt.add(Calendar.DAY_OF_YEAR, 1);
        weekdayTv3.setText(formatter.format(weekdayTxt.getTimeInMillis()));
        weekdayTxt.add(Calendar.DAY_OF_YEAR, 1);
        weekdayTv4.setText(formatter.format(weekdayTxt.getTimeInMillis()));
        weekdayTxt.add(Calendar.DAY_OF_YEAR, 1);
        weekdayTv5.setText(formatter.format(weekdayTxt.getTimeInMillis()));
        weekdayTxt.add(Calendar.DAY_OF_YEAR, 1);
        weekdayTv6.setText(formatter.format(weekdayTxt.getTimeInMillis()));
        weekdayTxt.add(Calendar.DAY_OF_YEAR, 1);
        weekdayTv7.setText(formatter.format(weekdayTxt.getTimeInMillis()));



        SimpleDateFormat df = new SimpleDateFormat("MMM-yyyy");
        // The month title, in "MMM-yyyy" format.
        thisMonthStr = df.format(mainCal.getTimeInMillis());
        calendarTv.setText(thisMonthStr);
        calendarTv.setLines(1);

        //end is one minute before six weeks after the first day of the view
        firstDaycal.add(Calendar.MINUTE, (60 * 24 * 7 * 6) - 1);


        // 60 × 24 × 7 × 6 is 60480 minutes, so subtracting one leaves endtime at 23:59 on the day
        // of cell [5][6]. firstday was read before this shift, so it is not changed.
        endtime = firstDaycal.getTimeInMillis();

        // Cleared on the main thread before the worker starts; the worker's result replaces it on
        // the main thread, and only while its grid is still the one shown.
        eventlist.clear();

        // chart stays null until the permission grant in onWindowFocusChanged has created it.
        if (chart != null) {
            chart.clearChart();
        }
        // Builds the tags and btnMap before the worker starts, so they exist when updateEvents
        // runs on its result.
        update();
        // These copies give the worker a fixed range. start also identifies which grid the
        // worker's result belongs to.
        final long start = firstday;
        final long end = endtime;
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Runs the content-provider query off the handler's thread, over the range from
                // start to end.
                final ArrayList<CalendarEvent> list = CalendarContentResolver.GetListofEventsforCalendarBetweenDates(act, start, end);


                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A later findFirstDay has shown another grid: its own worker fills it.
                            if (start != firstday) {
                                return;
                            }
                            // Rebuilds the list from the query result, dropping duplicates by
                            // equals, and then hides the progress button.
                            eventlist.clear();
                            for (int i = 0; i < list.size(); i++) {
                                CalendarEvent calendarEvent = list.get(i);
                                if (!eventlist.contains(calendarEvent)) {
                                    eventlist.add(calendarEvent);
                                }
                            }
                            updateEvents();
                            progressButton.setProgress(0);
                            progressButton.setVisibility(View.GONE);
                        }
                    });

            }
        }).start();


    }
    


    /**
     * Builds the day text from btnData.txt, when it is not blank, followed by each non-empty
     * label, one per line. cnt counts the lines so the text view is sized to fit. colortxt
     * collects only the label text, which SpannableTxt colors blue. Example: if txt is "A" and the
     * labels are "B" and "C", the text is "A\nB\nC", cnt is 3 and colortxt is "\nB\nC". If txt is
     * blank, the text is "B\nC". The cell's events then fill the list and the chart.
     */
    private void btnPerformOnClick(Context context, int i, int j) {
        int cnt = 0;
        BtnData btnData = (BtnData) dayButtons[i][j].getTag();
        String txt = "";
        if (!btnData.txt.trim().equals("")) {
            txt = btnData.txt;
            cnt++;
        }
        String colortxt = "";
        for (int k = 0; k < btnData.globalYomTov.size(); k++) {
            if (!btnData.globalYomTov.get(k).equals("")) {
                if (!txt.equals("")) {
                    txt += "\n" + btnData.globalYomTov.get(k);
                    colortxt += "\n" + btnData.globalYomTov.get(k);
                    cnt++;
                } else {
                    txt += btnData.globalYomTov.get(k);
                    colortxt += btnData.globalYomTov.get(k);
                    cnt++;
                }
            }
        }

        dayTextView.setLines(cnt);
        dayTextView.setMaxLines(cnt);
        dayTextView.setVisibility(View.VISIBLE);
        dayTextView.setText(txt);
        SpannableStringBuilder builder = new SpannableStringBuilder(txt);
        SpannableTxt.foregroundColorSpan((Spannable) dayTextView.getText(), builder.toString(), colortxt, Color.BLUE, false);

        Util.drawBorder(i, j, act);
        customAdapter = new CustomAdapter(context, i, j, btnData.daylist);
        listView.setAdapter(customAdapter);
        listView.setVisibility(View.VISIBLE);
        if (chart != null) {
            chart.drawEvents(btnData);
        }


    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
