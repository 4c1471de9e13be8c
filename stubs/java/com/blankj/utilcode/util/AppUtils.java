/*
 * Stand-in for Blankj's AndroidUtilCode AppUtils (see Utils): whether one of the app's
 * activities is started.
 */
package com.blankj.utilcode.util;

public final class AppUtils {
    private AppUtils() {
    }

    public static boolean isAppForeground() {
        return Utils.startedActivities > 0;
    }
}
