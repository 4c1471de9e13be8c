/*
 * Tests the moment feed and holds helpers that the talk board tests reuse. The helpers open the
 * Moment tab, bind cards off screen to read their titles, and wait until a list shows and keeps
 * showing the wanted titles. They also scroll a list to its end and fire pull-to-refresh by
 * reflection. The tests cover the category, friend and area spinners, paging and refresh, opening,
 * editing, deleting and writing moments from cards, and the bookmarks page that lists followed
 * users' moments.
 */
package com.ixlefen.meeting.fragment;

import static com.ixlefen.meeting.MomentTestUsers.app;
import static com.ixlefen.meeting.MomentTestUsers.call;
import static com.ixlefen.meeting.MomentTestUsers.postMoment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.jleaveon.v01.R;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixlefen.meeting.MomentTestUsers;
import com.ixlefen.meeting.TestServers;
import com.ixlefen.meeting.activity.BookmarkActivity;
import com.ixlefen.meeting.activity.CreateMomentActivity;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.activity.MomentViewActivity;
import com.ixlefen.meeting.model.CurrentUser;
import com.ixlefen.meeting.model.Moment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MomentFragmentTest {

    /** The home screen with its Moment tab chosen in the bottom menu. */
    static MomentFragment openMomentTab(MainActivity home) {
        ((BottomNavigationView) home.findViewById(R.id.bottom_menu)).setSelectedItemId(R.id.menu_moment);
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is looked up only after the looper has run the transaction that the menu
        // selection queued.
        return (MomentFragment) home.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /**
     * Creates and binds a new holder rather than using an attached one, so each call returns a
     * separate card and clicks on it reach the adapter's listeners.
     */
    static RecyclerView.ViewHolder card(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) card(list, i).itemView.findViewById(R.id.tvTitle)).getText().toString());
        }
        return titles;
    }

    /**
     * Waits until the shown titles hold all of expected and none of absent, and still do once the
     * answers to a pick reported twice (as spinners here do) have all come back.
     */
    static void awaitTitles(RecyclerView list, List<String> expected, List<String> absent) {
        Callable<Boolean> shows = () -> {
            List<String> shown = titles(list);
            // True when every expected title is shown and no shown title is in absent. An empty
            // expected list only checks absences.
            return shown.containsAll(expected) && shown.stream().noneMatch(absent::contains);
        };
        try {
            TestServers.await(shows);
            // After a first match the test lets 300 ms pass and checks again. A late answer to a
            // duplicate spinner report that replaced the list would then fail the check.
            long settled = System.currentTimeMillis() + 300;
            TestServers.await(() -> System.currentTimeMillis() > settled);
            TestServers.await(shows);
        } catch (AssertionError e) {
            // Rethrows with the titles on screen at the time, so a failed wait shows what the list
            // held.
            throw new AssertionError("shown: " + titles(list), e);
        }
    }

    /** Scrolls the list to its end (again, if a late first page came back meanwhile) and returns its length. */
    static int scrollToEnd(RecyclerView list) {
        // Measure and layout are redone on every call so that a list refilled meanwhile has rows
        // laid out before the scroll.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // One huge scroll reaches the last row whatever the row heights are. Called from an await
        // loop, it repeats until the next page has arrived.
        list.scrollBy(0, 1000000);
        return list.getAdapter().getItemCount();
    }

    static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // There is no swipe gesture in a test, so the private listener is fetched by reflection
        // and its onRefresh is called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void feedIsFilteredPagedAndRefreshed() throws Exception {
        CurrentUser friend = MomentTestUsers.register("Friend", 1000);
        CurrentUser stranger = MomentTestUsers.register("Stranger", 1000);
        postMoment(friend, 2, "Friend's hobby", "");
        postMoment(stranger, 2, "Stranger's hobby", "");
        // The friend gets a moment in both categories 2 and 3, so the category and friend filters
        // give different lists.
        postMoment(friend, 3, "Friend's trip", "");
        postMoment(MomentTestUsers.register("Neighbour", 1000), 3, "Neighbour's trip", "");
        call(cb -> app().apiClient.updateMyInfo(app(), stranger.uid, "", stranger.email, "Stranger", 0, 1995, "", true, true,
                true, true, false, "fr", cb)); // every other account has no country
        for (int i = 0; i < 52; i++) {
            int n = i;
            // Fifty-two moments by Stranger, "Dish 0" first, give one page of 50 plus a remainder
            // of 2 when category 4 is picked.
            call(cb -> app().apiClient.createMoment(app(), stranger.uid, 4, "Dish " + n, "", "", cb));
        }
        MomentTestUsers.signIn("Reader", 100);
        // Friend is stored as a friend only in the local database of the reader who just signed
        // in.
        app().dbHelper.insertFriend(friend, true);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        MomentFragment feed = openMomentTab(home);
        RecyclerView list = feed.getView().findViewById(R.id.list);
        Thread.sleep(1100); // the feed ignores spinner reports during its first second

        ((Spinner) feed.getView().findViewById(R.id.sp_category)).setSelection(2);
        // Category position 2 shows both moments posted with category 2 and hides the friend's
        // category 3 moment.
        awaitTitles(list, Arrays.asList("Friend's hobby", "Stranger's hobby"), Arrays.asList("Friend's trip"));

        ((Spinner) feed.getView().findViewById(R.id.sp_friend)).setSelection(0);
        // Picking the friend filter shows Friend's moments of both categories and drops Stranger's
        // and Neighbour's, so it replaces the category filter.
        awaitTitles(list, Arrays.asList("Friend's hobby", "Friend's trip"), Arrays.asList("Stranger's hobby", "Neighbour's trip"));

        ((Spinner) feed.getView().findViewById(R.id.sp_area)).setSelection(0);
        // The reader, Friend and Neighbour have no country while Stranger is set to "fr", so the
        // area pick at 0 shows the first two and hides Stranger's moment.
        awaitTitles(list, Arrays.asList("Friend's hobby", "Neighbour's trip"), Arrays.asList("Stranger's hobby"));

        // the category picked again after the friend filter took over
        ((Spinner) feed.getView().findViewById(R.id.sp_category)).setSelection(2);
        awaitTitles(list, Arrays.asList("Friend's hobby", "Stranger's hobby"), Arrays.asList("Friend's trip"));

        // The new moment is posted after the list loaded, so only the refresh can bring it in, and
        // it must keep the category 2 filter.
        postMoment(friend, 2, "Friend's news", "");
        pullToRefresh(feed.getView().findViewById(R.id.swipe_refresh_layout));
        awaitTitles(list, Arrays.asList("Friend's news", "Stranger's hobby"), Arrays.asList("Friend's trip"));

        // 52 dishes: a page of 50, the rest once the list is scrolled to its end
        ((Spinner) feed.getView().findViewById(R.id.sp_category)).setSelection(4);
        TestServers.await(() -> list.getAdapter().getItemCount() == 50);
        TestServers.await(() -> scrollToEnd(list) == 52);
        // Index 51 is the last row after paging and holds the first dish posted, so the feed lists
        // the newest moments first.
        assertEquals("Dish 0", titles(list).get(51));
    }

    @Test
    public void cardOpensTheMomentAndItsAuthorEditsOrDeletes() {
        CurrentUser me = MomentTestUsers.signIn("Poster", 100);
        Moment mine = postMoment(me, 0, "My own post", "");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // a moment tapped just before leaving the tab opens nothing
        RecyclerView left = openMomentTab(home).getView().findViewById(R.id.list);
        awaitTitles(left, Arrays.asList("My own post"), Collections.<String>emptyList());
        // The card click is followed at once by a switch to the live tab.
        card(left, titles(left).indexOf("My own post")).itemView.performClick();
        ((BottomNavigationView) home.findViewById(R.id.bottom_menu)).setSelectedItemId(R.id.menu_live);
        final long settle = System.currentTimeMillis() + 1500;
        // Waiting 1.5 s gives any late start of an activity time to happen before the test asserts
        // that none was started.
        TestServers.await(() -> System.currentTimeMillis() > settle);
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        MomentFragment feed = openMomentTab(home);
        RecyclerView list = feed.getView().findViewById(R.id.list);
        awaitTitles(list, Arrays.asList("My own post"), Collections.<String>emptyList());
        int position = titles(list).indexOf("My own post");

        card(list, position).itemView.performClick();
        // The click starts the viewer asynchronously, so the test peeks until an intent appears
        // and then takes it.
        TestServers.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(MomentViewActivity.class.getName(), view.getComponent().getClassName());
        // The moment reaches the viewer serialized under "moment_info" with the same id as the
        // posted one.
        assertEquals(mine.id, ((Moment) view.getSerializableExtra("moment_info")).id);

        card(list, position).itemView.findViewById(R.id.btEdit).performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(CreateMomentActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(mine.id, ((Moment) edit.getSerializableExtra("moment_info")).id);

        card(list, position).itemView.findViewById(R.id.btDelete).performClick();
        // Deleting asks for confirmation first. Only the dialog's OK removes the card, and the
        // removal shows up after the server answers.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btOk).performClick();
        TestServers.await(() -> !titles(list).contains("My own post"));

        // the writing button opens an empty editor
        feed.getView().findViewById(R.id.fabAdd).performClick();
        Intent create = shadowOf(home).getNextStartedActivity();
        assertEquals(CreateMomentActivity.class.getName(), create.getComponent().getClassName());
        // An editor opened from the button gets no "moment_info" extra, which is what
        // distinguishes creating from editing.
        assertFalse(create.hasExtra("moment_info"));
    }

    @Test
    public void bookmarksShowTheMomentsOfFollowedUsers() {
        CurrentUser followed = MomentTestUsers.register("Followed", 1000);
        CurrentUser stranger = MomentTestUsers.register("Unknown", 1000);
        postMoment(followed, 1, "Followed's post", "");
        postMoment(stranger, 1, "Unknown's post", "");
        MomentTestUsers.signIn("Follower", 100);
        app().dbHelper.insertFriend(followed, true);

        BookmarkActivity bookmarks = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        android.support.v4.view.ViewPager pager = bookmarks.findViewById(R.id.pager);
        // The followed users' moments are on the pager's second page, which must be selected and
        // idled before its fragment exists.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        MomentFriendsFragment friends = null;
        // Scans every fragment of the activity, since the pager's page is not looked up by id. The
        // last MomentFriendsFragment found is the one used.
        for (android.support.v4.app.Fragment f : bookmarks.getSupportFragmentManager().getFragments()) {
            if (f instanceof MomentFriendsFragment) friends = (MomentFriendsFragment) f;
        }
        RecyclerView list = friends.getView().findViewById(R.id.list);
        awaitTitles(list, Arrays.asList("Followed's post"), Arrays.asList("Unknown's post"));
        assertTrue(titles(list).size() >= 1);
    }
}
