/*
 * Decides whether a back press should exit, based on the time since the last press that did not
 * exit.
 */
package com.ixlefen.meeting.utils;

import ad.jleaveon.v01.R;

import android.app.Activity;
import android.widget.Toast;

/**
 * "Press back twice to exit": the first press shows a hint and returns false, a second press
 * within two seconds returns true.
 */
public class ExitHelper {
    private static final long WINDOW_MS = 2000;
    private final Activity activity;
    private long lastPress = 0;

    public ExitHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean shouldExit() {
        long now = System.currentTimeMillis();
        // lastPress starts at 0, so the first call always misses the window. For example, presses
        // at 10,000 ms and 11,500 ms differ by 1,500, which is less than 2,000, so the second
        // press returns true. A press that returns true leaves lastPress unchanged.
        if (now - lastPress < WINDOW_MS) {
            return true;
        }
        lastPress = now;
        Toast.makeText(activity, R.string.exit_press_again, Toast.LENGTH_SHORT).show();
        return false;
    }
}
