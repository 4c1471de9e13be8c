/*
 * Counts started activities to detect when the app comes back to the foreground. It has to be
 * registered with the Application to receive these calls. Only the started and stopped callbacks
 * do anything.
 */
package com.ixlefen.meeting.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ixlefen.meeting.MyApplication;

/**
 * Follows the app between foreground and background: when the first screen starts again, the chat
 * connection of a logged-in user is started if it was lost.
 */
public class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * The number of activities between onStart and onStop; it falls back to 0 once every screen
     * has stopped.
     */
    private int startedActivities;

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment tests the old value, so only the step from 0 to 1 checks the
        // connection. Moving between two screens starts the next before the last stops, so the
        // count never returns to 0 and nothing runs.
        if (startedActivities++ == 0) {
            MyApplication app = (MyApplication) activity.getApplicationContext();
            // All four conditions must hold: a missing client or user, a logged-out user or a live
            // connection skips the restart.
            if (app.xmppClient != null && app.currentUser != null && app.currentUser.isLoggedIn()
                    && !app.xmppClient.isConnected()) {
                app.xmppClient.start();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
