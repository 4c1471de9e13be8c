/*
 * Tests the talk board opened from the bottom menu, whose pager holds SortedTalkFragment pages,
 * each listing talks by the "sort" in its arguments. The tests post talks through the api client
 * and pick tabs, reading titles with the moment test helpers. They check which talks each sort
 * shows, paging past 50, the image viewer, delete, and writing a talk with a picked image. The
 * server's own list is read back to confirm deletes and saved content.
 */
package com.ixlefen.meeting.fragment;

import static com.ixlefen.meeting.MomentTestUsers.app;
import static com.ixlefen.meeting.MomentTestUsers.call;
import static com.ixlefen.meeting.fragment.MomentFragmentTest.awaitTitles;
import static com.ixlefen.meeting.fragment.MomentFragmentTest.card;
import static com.ixlefen.meeting.fragment.MomentFragmentTest.scrollToEnd;
import static com.ixlefen.meeting.fragment.MomentFragmentTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.jleaveon.v01.R;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixlefen.meeting.MomentTestUsers;
import com.ixlefen.meeting.TestServers;
import com.ixlefen.meeting.activity.CreateMomentActivityTest;
import com.ixlefen.meeting.activity.CreateTalkActivity;
import com.ixlefen.meeting.activity.ImageViewActivity;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.model.CurrentUser;
import com.ixlefen.meeting.model.GroupInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TalkTabsFragmentTest {

    private static void postTalk(CurrentUser author, String title, String imageUrls) {
        // The body is the title plus " text". The image URLs go through unchanged as one string.
        call(cb -> app().apiClient.createTalk(app(), author.uid, title, imageUrls, title + " text", cb));
    }

    private static MainActivity openTalkBoard() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bottom_menu)).setSelectedItemId(R.id.menu_talk);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Picks the tab at position and returns the list of its page, which asks for the given sort. */
    private static RecyclerView tab(MainActivity home, int position, int sort) {
        ViewPager pager = home.findViewById(R.id.pager);
        // Switching without smooth scrolling, then measuring and laying out, makes the pager
        // create the chosen page's fragment at once.
        pager.setCurrentItem(position, false);
        pager.measure(0, 0);
        pager.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
        // Pages are child fragments of the board in main_content. They are matched by their sort
        // argument rather than by position, so a wrong position-to-sort pairing fails here with an
        // assertion error.
        for (Fragment f : home.getSupportFragmentManager().findFragmentById(R.id.main_content).getChildFragmentManager().getFragments()) {
            if (f instanceof SortedTalkFragment && f.getArguments().getInt("sort") == sort) {
                return f.getView().findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError("no page with sort " + sort);
    }

    private static List<GroupInfo> serverTalks(CurrentUser viewer, int sort) {
        // Reads the server's talk list for sort as seen by viewer, directly through the api
        // client, independent of what the screen shows.
        return ((ApiClient.TalkListResult) call(cb -> app().apiClient.getTalkList(app(), viewer.uid, sort, 0, 1000, cb))).talks;
    }

    @Test
    public void tabsListTalksBySort() {
        CurrentUser man = MomentTestUsers.register("Tom", 0, 100);
        CurrentUser woman = MomentTestUsers.register("Ann", 1, 100);
        postTalk(man, "Tom's talk", "");
        postTalk(woman, "Ann's talk", "");
        CurrentUser me = MomentTestUsers.signIn("Sam", 100);
        postTalk(me, "Sam's talk", "");
        MainActivity home = openTalkBoard();

        awaitTitles(tab(home, 0, 0), Arrays.asList("Tom's talk", "Ann's talk", "Sam's talk"), Collections.<String>emptyList());
        awaitTitles(tab(home, 1, 5), Arrays.asList("Tom's talk", "Ann's talk", "Sam's talk"), Collections.<String>emptyList());
        // The sort 1 page shows Tom's and Sam's talks but not Ann's, and the sort 2 page shows
        // Ann's but not Tom's.
        awaitTitles(tab(home, 2, 1), Arrays.asList("Tom's talk", "Sam's talk"), Arrays.asList("Ann's talk"));
        awaitTitles(tab(home, 3, 2), Arrays.asList("Ann's talk"), Arrays.asList("Tom's talk"));
        RecyclerView mine = tab(home, 4, 4);
        // Sam is the signed-in viewer, and the sort 4 page shows only Sam's own talk.
        awaitTitles(mine, Arrays.asList("Sam's talk"), Arrays.asList("Tom's talk", "Ann's talk"));

        // leaving the board leaves none of its pages behind
        ((BottomNavigationView) home.findViewById(R.id.bottom_menu)).setSelectedItemId(R.id.menu_live);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the activity's top-level fragments are checked after leaving the board.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof SortedTalkFragment);
        }
    }

    @Test
    public void talksArePagedDeletedAndTheirImagesOpened() {
        CurrentUser me = MomentTestUsers.signIn("Max", 1000);
        // Fifty-two notes plus "Pictures" make 53 talks, more than the first page of 50, so
        // scrolling must load more.
        for (int i = 0; i < 52; i++) postTalk(me, "Note " + i, "");
        // Two URLs joined by "#" become two image views on the card. Clicking one opens the viewer
        // with the full list in order.
        postTalk(me, "Pictures", "http://img.example/a.png#http://img.example/b.png");
        MainActivity home = openTalkBoard();

        RecyclerView all = tab(home, 0, 0);
        TestServers.await(() -> all.getAdapter().getItemCount() == 50);
        TestServers.await(() -> scrollToEnd(all) > 50);

        RecyclerView mine = tab(home, 4, 4);
        awaitTitles(mine, Arrays.asList("Pictures"), Collections.<String>emptyList());
        // Position 0 relies on "Pictures", the last talk posted, leading the sort 4 list.
        ViewGroup images = card(mine, 0).itemView.findViewById(R.id.llImages);
        assertEquals(2, images.getChildCount());
        images.getChildAt(1).performClick();
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Arrays.asList("http://img.example/a.png", "http://img.example/b.png"), viewer.getStringArrayListExtra("image_list"));

        card(mine, 0).itemView.findViewById(R.id.btDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btOk).performClick();
        TestServers.await(() -> !titles(mine).contains("Pictures"));
        // The server's list for the same sort is checked, so the removal is confirmed beyond the
        // screen.
        for (GroupInfo talk : serverTalks(me, 4)) assertTrue(!talk.groupName.equals("Pictures"));
    }

    @Test
    public void talkIsWrittenWithImages() {
        CurrentUser me = MomentTestUsers.signIn("Zoe", 100);
        MainActivity home = openTalkBoard();
        home.findViewById(R.id.fab).performClick();
        Intent write = shadowOf(home).getNextStartedActivity();
        assertEquals(CreateTalkActivity.class.getName(), write.getComponent().getClassName());

        // The editor is built from the intent the fab started, so it opens exactly as the board
        // asked.
        CreateTalkActivity editor = Robolectric.buildActivity(CreateTalkActivity.class, write).setup().get();
        assertEquals(editor.getString(R.string.talk_create), ((Toolbar) editor.findViewById(R.id.toolbar)).getTitle().toString());
        ((EditText) editor.findViewById(R.id.etTitle)).setText("Weekend plans");
        ((EditText) editor.findViewById(R.id.etDesc)).setText("Anyone hiking?");
        CreateMomentActivityTest.pickImage(editor, "trail.png");
        editor.findViewById(R.id.btSave).performClick();
        // The editor finishes after the save has gone through, so the server list can be read
        // right after this wait.
        TestServers.await(editor::isFinishing);

        List<GroupInfo> talks = serverTalks(me, 4);
        assertEquals(1, talks.size());
        assertEquals("Weekend plans", talks.get(0).groupName);
        // The talk comes back with the title in groupName and the description in groupImage. The
        // uploaded image's URL is the only entry of members.
        assertEquals("Anyone hiking?", talks.get(0).groupImage);
        assertEquals(1, talks.get(0).members.length);
        assertTrue(talks.get(0).members[0].startsWith("http"));
    }
}
