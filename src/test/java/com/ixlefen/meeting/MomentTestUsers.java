/*
 * Every request goes through call, which waits on the main looper until the ApiClient callback
 * answers. register builds a unique e-mail, creates the account and sets its points on the server,
 * and signIn also makes it the current user. postMoment creates a moment and then finds it again
 * in the author's list by its title. The static counter is shared by all callers in the JVM.
 */
package com.ixlefen.meeting;

import android.util.Base64;

import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.model.CurrentUser;
import com.ixlefen.meeting.model.Moment;

import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;

/**
 * Accounts and direct API calls for the moment and talk tests: users are registered on the API
 * replacement through ApiClient, and one of them is signed in as the app's current user.
 */
public final class MomentTestUsers {
    /**
     * Every registration raises the counter, which is used in both the e-mail and the device name.
     */
    private static int count;

    private MomentTestUsers() {
    }

    public static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs one ApiClient request and returns its result (null for calls without one); fails on an API error. */
    public static ApiClient.ApiResult call(Consumer<ApiClient.ApiCallback> request) {
        // out[0] is the completion flag: Boolean.TRUE on success, or a "code message" string on
        // failure. out[1] holds the success result.
        final Object[] out = new Object[2];
        request.accept(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(ApiClient.ApiResult result) {
                // The result is stored before the flag is set, so once await sees the flag, out[1]
                // is already filled.
                out[1] = result;
                out[0] = Boolean.TRUE;
            }

            @Override
            public void onFailure(int code, String message) {
                out[0] = code + " " + message;
            }
        });
        // await idles the main looper for up to 15 s and fails if no callback has answered by
        // then.
        TestServers.await(() -> out[0] != null);
        // A String in out[0] can only come from onFailure, so it becomes an AssertionError that
        // includes the code.
        if (out[0] instanceof String) throw new AssertionError("API error " + out[0]);
        return (ApiClient.ApiResult) out[1];
    }

    /** A new account (sex 0) with the given nickname and points. */
    public static CurrentUser register(String nickname, int points) {
        return register(nickname, 0, points);
    }

    /** A new account with the given nickname, sex (0 male, 1 female) and points. */
    public static CurrentUser register(String nickname, int sex, int points) {
        TestServers.api();
        String email = nickname.toLowerCase() + (++count) + System.nanoTime() % 100000 + "@moment.test";
        // The password is sent Base64-encoded, without line breaks.
        String password = Base64.encodeToString("secret1".getBytes(), Base64.NO_WRAP);
        CurrentUser user = ((ApiClient.RoomResult) call(cb -> app().apiClient.register(app(), "email", email, password, "",
                nickname, "hello", sex, 1995, "device-" + count, "token", true, true, "", "", cb))).user;
        // The server-side balance is set to the given points with 0 as the second amount. The
        // local user is then updated to match, so it does not have to be fetched again.
        TestServers.api().setBalance(user.uid, points, 0);
        user.point = points;
        return user;
    }

    /** Registers an account and makes it the app's signed-in user. */
    public static CurrentUser signIn(String nickname, int points) {
        CurrentUser user = register(nickname, points);
        app().currentUser = user;
        return user;
    }

    /** Posts a moment as author and returns it as the server lists it. */
    public static Moment postMoment(CurrentUser author, int category, String title, String imageUrls) {
        call(cb -> app().apiClient.createMoment(app(), author.uid, category, title, imageUrls, title + " text", cb));
        // The author's moments in that category are listed and the one with the title just posted
        // is picked. The first match wins, so titles should be unique for each author and
        // category.
        for (Moment m : ((ApiClient.MomentListResult) call(cb -> app().apiClient.getMomentList(app(), author.uid, category, 0, 1,
                String.valueOf(author.uid), 0, 1000, cb))).moments) {
            if (m.title.equals(title)) return m;
        }
        throw new AssertionError("moment " + title + " not listed");
    }

    /** The moment as the server has it now for viewer (moment/getItem). */
    public static Moment fetchMoment(CurrentUser viewer, int momentId) {
        return ((ApiClient.MomentItemResult) call(cb -> app().apiClient.getMomentItem(app(), viewer.uid, momentId, cb))).moment;
    }
}
