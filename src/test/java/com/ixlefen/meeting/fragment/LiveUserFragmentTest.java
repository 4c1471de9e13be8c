/*
 * Tests the live users list on the home screen and holds helpers that other fragment tests import.
 * The helpers register accounts with a country and a waiting flag and sign in a viewer. They also
 * read every text of a RecyclerView by binding each row off screen. The test builds 51 women in a
 * country unique to this run, one woman elsewhere and one man. It then checks the sex filter, the
 * switch to the domestic area, paging on scroll, the tab reload and pull-to-refresh.
 */
package com.ixlefen.meeting.fragment;

import static com.ixlefen.meeting.MomentTestUsers.app;
import static com.ixlefen.meeting.MomentTestUsers.call;
import static com.ixlefen.meeting.MomentTestUsers.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.jleaveon.v01.R;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixlefen.meeting.MomentTestUsers;
import com.ixlefen.meeting.TestServers;
import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.model.CurrentUser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveUserFragmentTest {

    /** The home screen of a newly signed-in man (sex 0) living in country. */
    public static MainActivity home(String nickname, String country) {
        CurrentUser me = MomentTestUsers.signIn(nickname, 100);
        // The country goes to the server through setProfile and is also set on the local object,
        // so that what the app reads locally matches the stored profile.
        setProfile(me, country, false);
        me.country = country;
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work that setup posted to the main looper, so the caller gets a screen whose
        // first requests have been sent.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    public static void setProfile(CurrentUser u, String country, boolean waiting) {
        // Blocks until updateMyInfo answers. It keeps the user's own email, nickname and sex, and
        // sends a fixed birth year and greeting, four true flags, the waiting flag and the
        // country.
        call(cb -> app().apiClient.updateMyInfo(app(), u.uid, "", u.email, u.nickname, u.sex, 1995, "hi",
                true, true, true, true, waiting, country, cb));
    }

    /** Registers an account of sex (0 man, 1 woman) for each nickname at once, with country and waiting set. */
    public static List<CurrentUser> users(int sex, String country, boolean waiting, String... nicknames) {
        // The callbacks fill this list, so it is in the order the answers arrived, not in the
        // order of nicknames.
        final List<CurrentUser> users = new ArrayList<>();
        for (final String nickname : nicknames) {
            // Lowercasing the nickname gives each nickname its own email, so one call can register
            // many distinct accounts.
            String email = nickname.toLowerCase() + "@home.example";
            // Each account is registered first. Its profile update is sent from the success
            // callback, so the user joins the list only after both calls for it have been
            // answered.
            app().apiClient.register(app(), "email", email, "c2VjcmV0MQ==", "", nickname, "hello", sex,
                    1995, "device-" + nickname, "token", true, true, "", "", new ApiClient.ApiCallback() {
                        @Override
                        public void onSuccess(ApiClient.ApiResult result) {
                            CurrentUser u = ((ApiClient.RoomResult) result).user;
                            app().apiClient.updateMyInfo(app(), u.uid, "", u.email, u.nickname, u.sex, 1995, "hi",
                                    true, true, true, true, waiting, country, new ApiClient.ApiCallback() {
                                        @Override
                                        public void onSuccess(ApiClient.ApiResult result) {
                                            users.add(u);
                                        }

                                        @Override
                                        public void onFailure(int code, String message) {
                                            throw new AssertionError(message);
                                        }
                                    });
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            throw new AssertionError(message);
                        }
                    });
        }
        // Waiting on the count covers every nickname's second answer, so every returned user
        // already has its country and waiting flag stored.
        TestServers.await(() -> users.size() == nicknames.length);
        return users;
    }

    /** Binds row position of list and returns its view. */
    public static View row(RecyclerView list, int position) {
        // A fresh holder of the row's view type is created and bound, so the row can be read even
        // when the list has not laid it out on screen.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The texts of every row of list, in order. */
    public static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // The texts of all rows go into one flat list. A row with a nickname and a status
            // therefore adds two entries in a row.
            collect(row(list, i), texts);
        }
        return texts;
    }

    /**
     * Walks the view tree depth first, adding each TextView's text before descending into any
     * children, so texts keep their on-screen order within a row.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    @Test
    public void liveUsersFollowTheSexFilterAndAreaPageOnScrollAndRefreshOnPull() throws Exception {
        // The suffix is the low six digits of the nano clock, for example "Lv123456". Names made
        // from it, and the lowercased country made from it, belong only to accounts created in
        // this run.
        String run = "Lv" + System.nanoTime() % 1000000;
        String country = run.toLowerCase();
        TestServers.api();
        // Fifty-one women is one more than the page of 50 the list loads first, so a second page
        // is needed to show them all.
        String[] women = new String[51];
        for (int i = 0; i < women.length; i++) {
            women[i] = run + "W" + i;
        }
        users(1, country, false, women);
        // Prefixing "zz" puts this woman in another country, so she shows up worldwide but not in
        // the domestic area.
        users(1, "zz" + country, false, run + "AwayW");
        users(0, country, false, run + "Man");

        MainActivity home = home(run + "Me", country);
        final RecyclerView list = home.findViewById(R.id.list);
        // a man sees women (filter preselected), the whole world first: the newest accounts lead
        TestServers.await(() -> list.getAdapter().getItemCount() == 50 && texts(list).contains(run + "AwayW"));
        assertFalse(texts(list).contains(run + "Man"));

        home.getSupportActionBar().getCustomView().findViewById(R.id.ivAreaFilter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.btDomestic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.title_area_domestic), home.getTitle().toString());
        final RecyclerView domestic = home.findViewById(R.id.list);
        TestServers.await(() -> domestic.getAdapter().getItemCount() == 50 && !texts(domestic).contains(run + "AwayW"));

        // Measuring and laying out the list at 480 by 800 gives it children and a viewport,
        // without which scrollBy does nothing.
        domestic.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        domestic.layout(0, 0, 480, 800);
        // A small scroll first and then a huge one reaches the last row, which makes the list ask
        // for the next page and grow to 51.
        domestic.scrollBy(0, 300);
        domestic.scrollBy(0, 1000000);
        TestServers.await(() -> domestic.getAdapter().getItemCount() == 51);
        // Scrolling down has hidden the bottom menu.
        assertEquals(View.GONE, home.findViewById(R.id.bottom_menu).getVisibility());

        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Picking the second tab reloads from the first page, so the count drops back to 50.
        TestServers.await(() -> domestic.getAdapter().getItemCount() == 50);
        ((Spinner) home.findViewById(R.id.spinner_filter)).setSelection(0); // all, men included
        TestServers.await(() -> texts(domestic).contains(run + "Man"));

        users(1, country, false, run + "NewW");
        SwipeRefreshLayout pull = home.findViewById(R.id.swipe_refresh_layout);
        // There is no drag gesture in the test, so the private refresh listener is read by
        // reflection and called directly.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // The woman registered after the list loaded can only appear through the refresh, which
        // also resets the list to one page of 50.
        TestServers.await(() -> domestic.getAdapter().getItemCount() == 50 && texts(domestic).contains(run + "NewW"));
    }
}
