/*
 * Checks the main screen after sign-in. It covers the bottom menu swapping the fragment in
 * main_content, the chat connecting, and the daily check-in that adds points once. It also covers
 * the toolbar menu and event-bus events that open other screens, and the bookmarks screen that
 * lists followed users and their moments, with paging. The home helper from LiveUserFragmentTest
 * signs a user in and opens MainActivity, and names get a nanoTime suffix so runs against a shared
 * server do not clash. shown and page read the fragment actually displayed, after idling the main
 * looper so pending fragment transactions have been applied.
 */
package com.ixlefen.meeting.activity;

import static com.ixlefen.meeting.MomentTestUsers.app;
import static com.ixlefen.meeting.MomentTestUsers.postMoment;
import static com.ixlefen.meeting.fragment.LiveUserFragmentTest.home;
import static com.ixlefen.meeting.fragment.LiveUserFragmentTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.jleaveon.v01.R;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixlefen.meeting.MomentTestUsers;
import com.ixlefen.meeting.TestServers;
import com.ixlefen.meeting.dialog.AboutDialog;
import com.ixlefen.meeting.dialog.CheckInAlertDialog;
import com.ixlefen.meeting.dialog.ProfileEventDialog;
import com.ixlefen.meeting.fragment.ChargeFragment;
import com.ixlefen.meeting.fragment.LiveUserFragment;
import com.ixlefen.meeting.fragment.MessageListFragment;
import com.ixlefen.meeting.fragment.MomentFragment;
import com.ixlefen.meeting.fragment.MomentFriendsFragment;
import com.ixlefen.meeting.fragment.PagedListFragment;
import com.ixlefen.meeting.fragment.TalkTabsFragment;
import com.ixlefen.meeting.model.CurrentUser;
import com.ixlefen.meeting.model.Events;
import com.ixlefen.meeting.model.User;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Fragment transactions are committed through the main looper, so idling first makes
     * findFragmentById return the fragment that the last click chose.
     */
    private static Fragment shown(MainActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    @Test
    public void homeOpensOnLiveUsersConnectsChatAndTheBottomMenuSwitchesScreens() {
        MainActivity home = home("Home" + System.nanoTime() % 1000000, "");
        assertTrue(shown(home) instanceof LiveUserFragment);
        int[] items = {R.id.menu_moment, R.id.menu_talk, R.id.menu_messages, R.id.menu_charge, R.id.menu_live};
        Class<?>[] screens = {MomentFragment.class, TalkTabsFragment.class, MessageListFragment.class, ChargeFragment.class, LiveUserFragment.class};
        // The items and screens arrays are paired by index and clicked in order; ending on
        // menu_live checks that switching back to the first screen works too.
        for (int i = 0; i < items.length; i++) {
            home.findViewById(items[i]).performClick();
            assertEquals(screens[i], shown(home).getClass());
        }
        TestServers.api().awaitXmppAccounts(15000);
        // The app's chat client must connect with no further action from the test.
        TestServers.await(() -> app().xmppClient.isConnected());
    }

    @Test
    public void theDaysCheckInAddsItsPointsOnceAndTheProfileEventAsksForAPhoto() {
        home("Checkin" + System.nanoTime() % 1000000, "");
        TestServers.await(() -> ShadowDialog.getLatestDialog() instanceof CheckInAlertDialog);
        // Points must equal 100 plus the check-in reward, so a reward of 20 gives 120.
        assertEquals(100 + app().currentUser.checkinPoint, app().currentUser.point);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProfileEventDialog));

        // Clearing the recorded dialogs means only those of the second MainActivity are seen
        // below.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        // get throws if no progress dialog was shown; waiting for it to close lets the request
        // finish before asserting that no new check-in dialog came and the points stayed the same.
        Dialog request = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get();
        TestServers.await(() -> !request.isShowing());
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof CheckInAlertDialog));
        assertEquals(100 + app().currentUser.checkinPoint, app().currentUser.point);
    }

    @Test
    public void theMenuAndThePostedEventsOpenTheOtherScreens() {
        MainActivity home = home("Menu" + System.nanoTime() % 1000000, "");
        Toolbar toolbar = home.findViewById(R.id.toolbar_main);
        int[] items = {R.id.menu_profile, R.id.menu_notify_settings, R.id.menu_support, R.id.menu_refund, R.id.menu_terms, R.id.menu_conversations};
        Class<?>[] screens = {ProfileActivity.class, NotifySettingActivity.class, SupportActivity.class, RefundActivity.class, TermsActivity.class, MessageListActivity.class};
        for (int i = 0; i < items.length; i++) {
            toolbar.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        toolbar.getMenu().performIdentifierAction(R.id.menu_about, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The about dialog is looked up in the framework fragment manager, not the support one
        // that holds the main screens.
        assertTrue(home.getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof AboutDialog));

        EventBus.getDefault().post(new Events.DisconnectEvent());
        // The DisconnectEvent makes home start an intent; handing that intent back through
        // onNewIntent must select ChargeFragment.
        home.onNewIntent(shadowOf(home).getNextStartedActivity());
        assertTrue(shown(home) instanceof ChargeFragment);
        EventBus.getDefault().post(new Events.TypingEvent());
        assertEquals(ProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bookmarksListTheFollowedUsersAndTheirMoments() {
        String run = "Bm" + System.nanoTime() % 1000000;
        CurrentUser followed = MomentTestUsers.register(run + "Followed", 100);
        postMoment(followed, 1, run + " post", "");
        MainActivity home = home(run + "Me", "");
        app().dbHelper.saveUser(followed);
        // The followed user is saved locally and inserted as a friend once with each flag value.
        app().dbHelper.insertFriend(followed, false);
        app().dbHelper.insertFriend(followed, true);

        home.findViewById(R.id.btBookmark).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(BookmarkActivity.class.getName(), next.getComponent().getClassName());
        BookmarkActivity bookmarks = Robolectric.buildActivity(BookmarkActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts((RecyclerView) page(bookmarks, PagedListFragment.class).getView().findViewById(R.id.recycler_view)).contains(run + "Followed"));

        ((ViewPager) bookmarks.findViewById(R.id.pager)).setCurrentItem(1);
        // Idling after the page change lets the second page's fragment create its view before it
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView moments = page(bookmarks, MomentFriendsFragment.class).getView().findViewById(R.id.list);
        TestServers.await(() -> texts(moments).contains(run + " post"));
    }

    @Test
    public void followedUsersLoadFiftyMoreAtEachScrollToTheEnd() {
        MomentTestUsers.signIn("Pager" + System.nanoTime() % 1000000, 100);
        for (int i = 1; i <= 120; i++) {
            User friend = new User();
            // uids 800001 to 800120 give 120 local friends with distinct ids.
            friend.uid = 800000 + i;
            friend.nickname = "Friend" + i;
            app().dbHelper.saveUser(friend);
            app().dbHelper.insertFriend(friend, false);
        }
        BookmarkActivity bookmarks = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = page(bookmarks, PagedListFragment.class).getView().findViewById(R.id.recycler_view);
        // Pages of 50: 50 after opening, 100 and 120 after the first two scrolls, and still 120
        // after the third because the list is exhausted.
        for (int expected : new int[] {50, 100, 120, 120}) {
            assertEquals(expected, list.getAdapter().getItemCount());
            // An exact 480 by 800 measure and layout gives the RecyclerView bounds so it has
            // children and can scroll; scrollBy with a huge offset reaches the end, and idling
            // lets the next page load.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            list.scrollBy(0, 1000000);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Returns the first support fragment of the given type, failing the test if the bookmarks
     * screen shows none.
     */
    private static Fragment page(BookmarkActivity bookmarks, Class<? extends Fragment> type) {
        for (Fragment f : bookmarks.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }
}
