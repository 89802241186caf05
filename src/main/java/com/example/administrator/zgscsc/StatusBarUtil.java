/*
 * Gives the status bar a solid colour taken from a colour resource; the shown callers only use it
 * on Android 6.0 and up.
 */
package com.example.administrator.zgscsc;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

/**
 * Colours the status bar.
 */
public class StatusBarUtil {
    public static void setStatusBarColor(Activity activity, int colorRes) {
        // The window has to draw the system bar backgrounds itself, or setStatusBarColor has no
        // visible effect.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }
}
