/*
 * Static helpers used across the app: distance through Location, time stamps, device and package
 * info, and strings built from MD5. md5 is package-private, so AuthUtils and getPassword share one
 * hex form.
 */
package com.ixlefen.meeting.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.provider.Settings;
import android.util.Patterns;

import com.ixlefen.meeting.MyApplication;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App-wide helpers: device and version info, time stamps, the chat password and small checks.
 */
public class CommonUtils {

    /** Distance between two points in kilometres. */
    public static float calculateDistance(float lat1, float lon1, float lat2, float lon2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        // distanceBetween writes metres into results[0], so dividing by 1000 gives kilometres;
        // 2500 m returns 2.5.
        return results[0] / 1000f;
    }

    /** Now as "yyyy-MM-dd HH:mm:ss", the format the local store and the chat screens parse. */
    public static String getCurrentDateTime() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe to
        // share.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).format(new Date());
    }

    /**
     * Returns the same full date and time string as getCurrentDateTime, not the time alone.
     */
    public static String getCurrentTime() {
        return getCurrentDateTime();
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null id becomes "", so callers never get null.
        return id == null ? "" : id;
    }

    /** The chat server password of the logged-in user: MD5 of "xmpp:" and the uid, as the backend makes it. */
    public static String getPassword(Context context) {
        MyApplication app = (MyApplication) context.getApplicationContext();
        // currentUser must be non-null. The password is derived, not stored, so it changes only
        // when the uid does.
        return md5("xmpp:" + app.currentUser.uid);
    }

    public static String getScreenshotPath(Context context) {
        // Each call gives a new name from the current milliseconds inside the cache directory; no
        // file is created until the caller writes one.
        return new File(context.getCacheDir(), "screenshot_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 here and "" in getVersionName stand for a package the manager can't find.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Animated GIFs are shown with Ion; other images with the image loader. */
    public static boolean shouldLoadWithIon(String url) {
        // Only a url ending in .gif counts, in any case, so "a.GIF" matches but a url with a query
        // after ".gif" does not.
        return url != null && url.toLowerCase(Locale.US).endsWith(".gif");
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            // Signum 1 makes BigInteger read the digest as positive, and %032x restores the
            // leading zeros BigInteger drops, always giving 32 hex characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is rethrown unchecked rather than
            // returning a value that isn't a hash.
            throw new IllegalStateException(e);
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
