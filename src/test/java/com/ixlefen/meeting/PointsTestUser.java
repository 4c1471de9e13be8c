/*
 * logIn gives the device a new Android id, creates an account for it, sets its balance on the
 * server, and then signs in to the same account again. The user from that second sign-in becomes
 * the current user and is returned.
 */
package com.ixlefen.meeting;

import android.provider.Settings;

import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.model.CurrentUser;
import com.ixlefen.meeting.utils.CommonUtils;

import backend.ApiServer;

import org.robolectric.RuntimeEnvironment;

/** A new account on the API replacement, logged in on this device as LoginActivity does it, with the given cash. */
public final class PointsTestUser {
    private static int count;

    private PointsTestUser() {
    }

    public static CurrentUser logIn(int cash) {
        ApiServer api = TestServers.api();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Each account gets its own Android id, written before either request reads the device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "points-device-" + ++count);
        String email = "points" + count + "." + System.nanoTime() + "@mail.example";
        // The account is created first, because the balance can only be set on an existing uid.
        CurrentUser me = register(app, email, true);
        // The points the account was created with are kept, and only the cash is set.
        api.setBalance(me.uid, me.point, cash);
        // The second sign-in returns the user as the server holds it after setBalance, so the
        // current user already has that cash.
        app.currentUser = register(app, email, false);
        return app.currentUser;
    }

    /** Creates the account with a profile (user/register), or signs in to it again (user/registerEmail). */
    private static CurrentUser register(MyApplication app, String email, boolean create) {
        return ((ApiClient.RoomResult) MomentTestUsers.call(create
                ? cb -> app.apiClient.register(app, "email", email, "cHc=", "", "Points", "", 0, 1990, CommonUtils.getDeviceId(app), "", true, true, "", "", cb)
                : cb -> app.apiClient.registerEmail(app, "email", email, "cHc=", CommonUtils.getDeviceId(app), "", cb))).user;
    }
}
