/*
 * Stand-in for Blankj's AndroidUtilCode (com.blankj:utilcode), which is served only for AndroidX:
 * the members this app calls, written for the support library. Utils keeps the Application and
 * counts the started activities, which AppUtils.isAppForeground reads.
 */
package com.blankj.utilcode.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class Utils {
    private static Application app;
    static int startedActivities;

    private Utils() {
    }

    public static void init(Application application) {
        if (app == application) {
            return;
        }
        app = application;
        startedActivities = 0;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override public void onActivityStarted(Activity activity) { startedActivities++; }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { startedActivities--; }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }

    public static Application getApp() {
        if (app == null) {
            // Throws here when init was not called; Blankj's getApp instead looks the Application
            // up by reflection first.
            throw new NullPointerException("Utils.init(Application) has not been called");
        }
        return app;
    }
}
