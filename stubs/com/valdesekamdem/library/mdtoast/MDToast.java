/*
 * Stand-in for the toast library com.valdesekamdem.library.mdtoast, which no registry here serves:
 * only the members the app calls. It shows the text as a plain toast; the type is not drawn.
 */
package com.valdesekamdem.library.mdtoast;

import android.content.Context;
import android.widget.Toast;

public class MDToast {

    public static final int LENGTH_LONG = Toast.LENGTH_LONG;
    public static final int TYPE_INFO = 0;

    private final Toast toast;

    private MDToast(Toast toast) {
        this.toast = toast;
    }

    public static MDToast makeText(Context context, String message, int duration, int type) {
        return new MDToast(Toast.makeText(context, message, duration));
    }

    public void show() {
        toast.show();
    }
}
