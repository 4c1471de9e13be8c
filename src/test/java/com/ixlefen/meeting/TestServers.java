/*
 * The API replacement is held in one static field that every test shares. api() starts it once and
 * on each call points ApiClient at it and gives the device an id. await is the single wait loop
 * that the helper classes and tests use to let replies arrive over the main looper.
 */
package com.ixlefen.meeting;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.utils.CommonUtils;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import backend.ApiServer;
import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.RuntimeEnvironment;

/**
 * The servers the tests run against: the API replacement, started once per JVM on a free loopback
 * port with ApiClient.API_HOST and API_URL pointed at it, and the chat server that build/test.sh starts.
 */
public final class TestServers {
    /**
     * The server is created only once for the JVM and then reused by every later test class.
     */
    private static ApiServer api;

    private TestServers() {
    }

    /**
     * Starts the API replacement once and points the app at it, and gives the device an Android id as a
     * real device has (Robolectric leaves it empty) unless the test set one. Also lets ButterKnife take clicks
     * again: its debouncing flag is static, and a click whose view went away before the re-enabling
     * post ran in an earlier test would leave it off.
     */
    public static synchronized ApiServer api() {
        try {
            // The private static field is set through reflection. A rename in ButterKnife would
            // make this throw, and every test that calls api() would fail.
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        if (api == null) {
            // Port 0 lets the system pick a free port, and apiHost() and apiUrl() then report it.
            api = ApiServer.start(0);
        }
        // These values are assigned on every call, not only on the first start, so each test that
        // calls api() gets ApiClient pointed at this server.
        ApiClient.API_HOST = api.apiHost();
        ApiClient.API_URL = api.apiUrl();
        // The id is written only when getDeviceId returns empty, so an id that a test set
        // beforehand (as PointsTestUser does) is kept.
        if (CommonUtils.getDeviceId(RuntimeEnvironment.getApplication()).isEmpty()) {
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c1b7d5e4a60");
        }
        return api;
    }

    /** Runs the main looper until the condition holds (the app's HTTP and chat replies come back through it). */
    public static void await(Callable<Boolean> condition) {
        // The 15 s limit is measured in real time, while idle() runs the tasks that are already
        // due without moving the looper clock.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                // The short sleep gives server and network threads time to post their replies to
                // the looper.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }
}
