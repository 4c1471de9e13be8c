/*
 * Seeds waiting users on the test servers through the LiveUserFragmentTest helpers, opens the
 * waiting room from MainActivity and checks what the list shows. The list must leave out users
 * seeded with false or with 0, narrow to one country when one is picked, and load a second page
 * when scrolled past 50 entries. Closing the room must leave no ItemListFragment behind. Every
 * check polls with TestServers.await, because each list loads asynchronously, and reads the
 * current page's RecyclerView again through currentList.
 */
package com.ixlefen.meeting.fragment;

import static com.ixlefen.meeting.fragment.LiveUserFragmentTest.home;
import static com.ixlefen.meeting.fragment.LiveUserFragmentTest.texts;
import static com.ixlefen.meeting.fragment.LiveUserFragmentTest.users;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import ad.jleaveon.v01.R;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import com.ixlefen.meeting.TestServers;
import com.ixlefen.meeting.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WaitingFragmentTest {

    @Test
    public void waitingRoomListsWaitingUsersOfTheChosenCountryInPages() {
        // The suffix from the clock makes every nickname unique to this run, so the text checks
        // only match users this run created.
        String run = "Wt" + System.nanoTime() % 1000000;
        TestServers.api();
        // 51 users is one more than the first load of the chosen country holds, so the last one
        // can only arrive through a second page.
        String[] british = new String[51];
        for (int i = 0; i < british.length; i++) {
            british[i] = run + "GbW" + i;
        }
        users(1, "gb", true, british);
        users(1, "jp", true, run + "JpW");
        users(1, "gb", false, run + "IdleW");
        users(0, "gb", true, run + "GbMan");

        MainActivity home = home(run + "Me", "kr");
        home.findViewById(R.id.btWaitingRoom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = home.findViewById(R.id.container);
        assertEquals(2, pager.getCurrentItem()); // a man starts on the women's page
        final RecyclerView[] list = new RecyclerView[1];
        // The one-element array lets the lambda keep the list it found, since a local variable
        // can't be assigned inside a lambda. The Japanese user showing proves the default choice
        // covers every country.
        TestServers.await(() -> (list[0] = currentList(home)) != null && texts(list[0]).contains(run + "JpW"));
        // The user seeded with false and the one seeded with 0 must both be filtered out, although
        // their country matches.
        assertFalse(texts(list[0]).contains(run + "IdleW"));
        assertFalse(texts(list[0]).contains(run + "GbMan"));

        ((Spinner) home.findViewById(R.id.spCountry)).setSelection(5); // United Kingdom (after "All countries")
        // After the country is picked, the first load holds exactly 50 of the 51 British users,
        // and the Japanese user is gone.
        TestServers.await(() -> list[0].getAdapter().getItemCount() == 50 && !texts(list[0]).contains(run + "JpW"));
        // The list has to be measured and laid out at a real size (480 by 800) before scrollBy can
        // move it to its end and start the next page.
        list[0].measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list[0].layout(0, 0, 480, 800);
        list[0].scrollBy(0, 1000000);
        TestServers.await(() -> list[0].getAdapter().getItemCount() == 51);

        // closing the room leaves none of its pages behind
        home.findViewById(R.id.btClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof ItemListFragment);
        }
    }

    /**
     * Gives the RecyclerView of the pager's current ItemListFragment, or null while that page or
     * its view doesn't exist yet, so the await keeps polling.
     */
    private static RecyclerView currentList(MainActivity home) {
        WaitingFragment waiting = (WaitingFragment) home.getSupportFragmentManager().findFragmentById(R.id.main_content);
        ItemListFragment page = waiting.pagerAdapter.getCurrentFragment();
        return page == null || page.getView() == null ? null : (RecyclerView) page.getView().findViewById(R.id.list);
    }
}
