package com.oblafen.mycalendar.widget;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.oblafen.mycalendar.CalendarDialog;
import com.oblafen.mycalendar.DialogListener;

public class WidgetActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalendarDialog d = CalendarDialog.setUp(this, true);
        // Once the dialog reports that it closed, the widget is redrawn, then the whole app
        // process is ended.
        d.dialogListener = new DialogListener() {
            @Override
            public void sendMsg(String k, String v) {
                MainWidget.startClock(WidgetActivity.this);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        };
        // Redraws once on launch as well.
        MainWidget.startClock(this);


    }

}
