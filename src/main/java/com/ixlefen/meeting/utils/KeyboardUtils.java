/*
 * All public overloads choose a focused view and pass it to one private helper, which asks the
 * input method manager to hide the keyboard for that view's window.
 */
package com.ixlefen.meeting.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard of an activity, a view or a dialog.
 */
public class KeyboardUtils {
    public static void hideKeyboard(Activity activity) {
        hide(activity, activity.getCurrentFocus());
    }

    public static void hideKeyboard(Activity activity, View view) {
        // A null view falls back to the view that currently has focus in the activity.
        hide(activity, view != null ? view : activity.getCurrentFocus());
    }

    public static void hideKeyboard(Dialog dialog) {
        hide(dialog.getContext(), dialog.getCurrentFocus());
    }

    private static void hide(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to pass, so the call does nothing.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
