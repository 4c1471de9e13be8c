/*
 * Tests the video call notification list opened from the home screen. A caller is registered on
 * the server and saved in the local database with call records. The list shows one row per caller
 * with the caller's name, online state and unread count. Reading all clears the count, and
 * deleting all empties both the list and the database. A second test points the api at a closed
 * port and checks that the stored calls still show, that an error toast appears and that a failed
 * refresh stops the spinner.
 */
package com.ixlefen.meeting.fragment;

import static com.ixlefen.meeting.MomentTestUsers.app;
import static com.ixlefen.meeting.fragment.LiveUserFragmentTest.home;
import static com.ixlefen.meeting.fragment.LiveUserFragmentTest.texts;
import static com.ixlefen.meeting.fragment.LiveUserFragmentTest.users;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.jleaveon.v01.R;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.ixlefen.meeting.TestServers;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.model.CurrentUser;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoNotifyListFragmentTest {

    @Test
    public void videoCallNotificationsShowOnlineStateAndReadAllThenDeleteAllEmptyThem() {
        // The low six digits of the nano clock keep this run's nicknames apart from earlier runs.
        String run = "Vn" + System.nanoTime() % 1000000;
        TestServers.api();
        CurrentUser caller = users(0, "", false, run + "Caller").get(0);
        MainActivity home = home(run + "Me", "");
        app().dbHelper.saveUser(caller);
        app().dbHelper.insertVCall(caller, 1);
        // Two calls from the same caller collapse into one row whose count reads "2".
        app().dbHelper.insertVCall(caller, 1);

        home.findViewById(R.id.btNotifications).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView list = home.findViewById(R.id.rvVideoNotify);
        TestServers.await(() -> list.getAdapter().getItemCount() == 1);
        // The row's texts are the nickname at 0, the online state at 1 and the unread count at 3.
        assertEquals(run + "Caller", texts(list).get(0));
        assertEquals(home.getString(R.string.vnl_online), texts(list).get(1));
        assertEquals("2", texts(list).get(3));

        home.findViewById(R.id.btReadAll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, app().dbHelper.countUnreadVCalls());
        // After read all, the unread count text becomes empty rather than "0".
        assertEquals("", texts(list).get(3));

        home.findViewById(R.id.btDeleteAll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btOk).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(app().dbHelper.loadVCallList().isEmpty());
    }

    @Test
    public void withoutTheCallersStatusTheCallsAreListedAndTheErrorShown() throws Exception {
        String run = "Vf" + System.nanoTime() % 1000000;
        TestServers.api();
        CurrentUser caller = users(0, "", false, run + "Caller").get(0);
        MainActivity home = home(run + "Me", "");
        app().dbHelper.saveUser(caller);
        app().dbHelper.insertVCall(caller, 1);
        // API_URL is static, so its value is kept and restored in the finally block. Otherwise
        // every later test would send its requests to the closed port.
        String api = ApiClient.API_URL;
        ApiClient.API_URL = "http://127.0.0.1:9/api/"; // nothing answers there
        try {
            home.findViewById(R.id.btNotifications).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            final RecyclerView list = home.findViewById(R.id.rvVideoNotify);
            TestServers.await(() -> ShadowToast.getTextOfLatestToast() != null);
            // The status request failed, yet the row from the local database is still listed.
            assertEquals(1, list.getAdapter().getItemCount());

            // a pull to refresh that fails as well: the spinner stops
            SwipeRefreshLayout pull = home.findViewById(R.id.swipe_refresh_layout);
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            // Clearing earlier toasts makes the next wait see only the toast from the refresh.
            ShadowToast.reset();
            // Calling the listener directly does not start the spinner, so it is turned on by
            // hand. The assertion below then shows that the failed refresh turned it off.
            pull.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
            TestServers.await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertFalse(pull.isRefreshing());
            assertEquals(1, list.getAdapter().getItemCount());
        } finally {
            ApiClient.API_URL = api;
        }
    }
}
