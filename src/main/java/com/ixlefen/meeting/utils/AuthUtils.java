package com.ixlefen.meeting.utils;

import android.content.Context;

/**
 * The App-X-Auth header that every API request carries: MD5 of the package name and the device id.
 */
public class AuthUtils {
    public static String getAuthToken(Context context) {
        return AppUtils2.md5(context.getPackageName() + ":" + AppUtils2.getDeviceId(context));
    }
}
