/*
 * Shows a titleless menu dialog with three buttons and a checkbox; each control reports back
 * through menuDialogListener and then closes the dialog. The buttons carry the integers 1 to 3 as
 * tags, which onClick passes to msg(int). The checkbox state is persisted in the owning activity's
 * private preferences and passed to msg(boolean). The listener is an optional public field, and
 * when it is null a click only dismisses the dialog.
 */
package com.oblafen.mycalendar;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class MenuDialog extends Dialog implements View.OnClickListener {

    Activity activity;

    /****************            INTERFACE       **************************/

    public interface MenuDialogListener {
        /**
         * One overload per control type: a button's tag number or the checkbox's new state.
         */
        public void msg(int iSelected);
        public void msg(boolean ischecked);
    }

    public MenuDialogListener menuDialogListener;

/*****************************************************************************************/
    public MenuDialog(Activity a) {
        super(a);
        activity = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menu);

        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.windowAnimations = R.style.PauseDialogAnimation;
        Button btn1 = (Button) findViewById(R.id.btn1);
        // onClick casts the tag to int, so each view wired to this listener needs an Integer tag.
        btn1.setTag(1);
        btn1.setOnClickListener(this);
        Button btn2 = (Button) findViewById(R.id.btn2);
        btn2.setTag(2);
        btn2.setOnClickListener(this);
        Button btn3 = (Button) findViewById(R.id.btn3);
        btn3.setTag(3);
        btn3.setOnClickListener(this);

/***********************************           SHOW HEBREW HOLIDAY       *************/

        final SharedPreferences prefs = activity.getPreferences(Activity.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        boolean hebrewHol = prefs.getBoolean("hebrewHolyday", false);
        CheckBox ckbox = (CheckBox) findViewById(R.id.cb1);
        // Restoring the saved state before attaching the listener keeps the listener from firing,
        // which would store, notify and dismiss at once.
        ckbox.setChecked(hebrewHol);
        ckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("hebrewHolyday", isChecked);
                // commit writes synchronously, so the value is saved before the caller is
                // notified.
                editor.commit();
                if (menuDialogListener != null)
                {
                    menuDialogListener.msg(isChecked);
                }
                MenuDialog.this.dismiss();


            }
        });
    }



    @Override
    public void onBackPressed() {
        MenuDialog.this.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (menuDialogListener != null)
        {
            menuDialogListener.msg((int) v.getTag());
        }
        MenuDialog.this.dismiss();

    }

}
