/*
 * Each time the activity resumes, it sets up a CalendarDialog through CalendarDialog.setUp(this,
 * true) and attaches a DialogListener that ends the process on any message. A separate permission
 * check counts which permissions are granted. For any that are missing, it can show a one-time
 * MaterialDialog. Its "ok" button asks the system for them under request code 123, and its "no"
 * button closes the activity. The system's reply comes back through onRequestPermissionsResult,
 * which matches on that same code.
 */
package com.oblafen.calendarapp;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.oblafen.mycalendar.CalendarDialog;
import com.oblafen.mycalendar.DialogListener;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Setup runs in onResume, so a new dialog object and listener are made on every return to
        // the foreground, not only on first creation.
        super.onResume();
        Log.d("onResume", "onResume");
        String[] calPermissions = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};

        CalendarDialog mycal = CalendarDialog.setUp(this, true);
        // sendMsg ignores its key and value: every message kills this process by its own pid and
        // then calls System.exit(1).
        mycal.dialogListener = new DialogListener() {
            @Override
            public void sendMsg(String k, String v) {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        };


    }

    /**
     * Returns true only when the granted count equals the array length. For two permissions with
     * one granted, 1 != 2 gives false. An empty array gives 0 == 0, true, and shows no dialog.
     */
    private boolean checkPermissions(String[] allPermissions) {
        int permissionsOk = 0;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : allPermissions) {
            int result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            } else {
                permissionsOk++;
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            // Because permissionMsg is cleared right after show(), later calls on this activity
            // instance skip the dialog but still return false until the permissions are granted.
            if (!permissionMsg.equals("")) {
                new MaterialDialog.Builder(this)
                        .iconRes(R.mipmap.ic_launcher)
                        .limitIconToDefaultSize()
                        .title(permissionMsg)
                        .positiveText("ok")
                        .positiveColor(Color.BLUE)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Only the permissions collected as missing are requested, and
                                // REQUEST_CODE_ASK_PERMISSIONS lets onRequestPermissionsResult
                                // recognise the reply.
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                                        REQUEST_CODE_ASK_PERMISSIONS);
                            }
                        })
                        .negativeText("no")
                        .negativeColor(Color.RED)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                finish();
                            }
                        }).show();
                permissionMsg = "";
            }
        }
        return allPermissions.length == permissionsOk;
    }

    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    String permissionMsg = "אשר ההרשאות הדרושות לאפליקציה";

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("PermissionsResult", "start");
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // An interrupted request can deliver empty arrays, hence the length check before
                // reading results.
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        int result = grantResults[i];
                    }
                    int count = grantResults.length;
                }
                break;
            default:
                break;
        }
    }

}
