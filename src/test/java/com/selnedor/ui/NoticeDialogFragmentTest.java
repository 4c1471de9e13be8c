/*
 * Drives NoticeDialogFragment against the API replacement. Two notices are added, and fetchNotices
 * shows the dialog in a bare AppCompatActivity. The Next and Previous buttons page the ViewPager
 * and hide at either end, and the notices survive the activity being made again. A notice image
 * with a link starts an ACTION_VIEW, and "don't show today" closes the dialog and stores a time in
 * preferences.
 */
package com.selnedor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.ixlefen.meeting.TestServers;

import backend.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The notice carousel as another program shows it (also the example of its use): notices from the
 * API replacement, paged, a notice's link opened, and hidden for the day.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeDialogFragmentTest {

    /**
     * Finds the dialog among the activity's fragments, or gives null. After recreate it has to be
     * looked up again in the new activity.
     */
    private static NoticeDialogFragment shown(AppCompatActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof NoticeDialogFragment) return (NoticeDialogFragment) f;
        }
        return null;
    }

    @Test
    public void pagesOpensALinkAndHidesForTheDay() {
        ApiServer api = TestServers.api();
        // Cutting "api/" from the API address leaves the server root, under which the relative
        // image paths such as files/notice-1.png are served.
        NoticeDialogFragment.host = api.apiUrl().replace("api/", "");
        api.addNotice(true, "files/notice-1.png", "Spring event", "http://meetapp.example/spring");
        // This second notice has an empty link, unlike the first.
        api.addNotice(true, "files/notice-2.png", "New gifts", "");
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = controller.get();

        NoticeDialogFragment.fetchNotices(activity, 0, 0, "google", false);
        // Fetching is asynchronous, and both the dialog and its view must exist before its views
        // can be read.
        TestServers.await(() -> shown(activity) != null && shown(activity).getView() != null);
        View view = shown(activity).getView();
        ViewPager pager = view.findViewById(R.id.container1);
        assertEquals(2, pager.getAdapter().getCount());
        // On the first of the two pages, Previous is hidden.
        assertEquals(View.GONE, view.findViewById(R.id.btPrevious1).getVisibility());

        view.findViewById(R.id.btNext1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        // On the last page, Next is hidden.
        assertEquals(View.GONE, view.findViewById(R.id.btNext1).getVisibility());
        view.findViewById(R.id.btPrevious1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());

        // Made again by the system (a rotation): the notices and their pages come back.
        AppCompatActivity again = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        view = shown(again).getView();
        pager = view.findViewById(R.id.container1);
        assertEquals(2, pager.getAdapter().getCount());

        View first = pager.getChildAt(0).findViewById(R.id.ivNotice1);
        // The first notice has a link, so its image takes clicks.
        assertTrue(first.isClickable());
        first.performClick();
        Intent opened = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://meetapp.example/spring", opened.getDataString());

        view.findViewById(R.id.btDontShowToday1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown(again) != null && shown(again).isAdded());
        // Hiding stores, under day_after in the matenotice preferences, the time until which
        // notices stay hidden. The test only requires it to be more than 23 hours from now.
        assertTrue(SPUtils.getInstance("matenotice").getLong("day_after") > System.currentTimeMillis() + 23 * 3600 * 1000L);
    }
}
