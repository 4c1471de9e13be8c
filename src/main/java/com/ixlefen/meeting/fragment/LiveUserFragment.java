/*
 * Shows a paged list or grid of users from getClubUserList, filtered by a sex spinner, an area
 * picked in LiveAreaSelectFragment, and a tab. The first view creation, pull-to-refresh, and every
 * filter change fetch from offset 0. Scrolling down to the end fetches the next page from the
 * current item count. hasMore means both that the server may have more and that no page load is
 * running. Each request takes a number from loadCount, so a reply to an older request is dropped
 * once a newer one has started. The fragment also updates the notifications icon from OnlineEvent
 * while it is started.
 */
package com.ixlefen.meeting.fragment;

import ad.jleaveon.v01.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.activity.BookmarkActivity;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.adapter.UserAdapter;
import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.listener.HideOnScrollListener;
import com.ixlefen.meeting.listener.UserSelectListener;
import com.ixlefen.meeting.model.Events;
import com.ixlefen.meeting.model.User;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Paged user list filtered by spinner (sexFilter), area (areaFilter) and tab (tabType). Any
 * filter change reloads from offset 0 with page size 50.
 */
public class LiveUserFragment extends Fragment {

    /**
     * Default of 4 columns, replaced by the "column-count" argument; 1 or less switches to a
     * single-column list.
     */
    private int columnCount = 4;
    /**
     * Set to false just before a scroll-triggered load, so further scroll events start no second
     * page, and kept false after a short page.
     */
    private boolean hasMore = true;
    /**
     * Incremented once per request; only the reply whose number still matches is applied.
     */
    private int loadCount = 0;
    MainActivity mainActivity;
    MyApplication app;

    @BindView(R.id.btNotifications)
    ImageButton mBtNotifications;

    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    LinearLayoutManager layoutManager;
    UserAdapter adapter;
    Spinner filterSpinner;

    /**
     * Filled by the scroll listener on each downward scroll, and read only there.
     */
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;
    /**
     * This list is shared with the adapter, which keeps the reference; loadUsers clears or appends
     * to it and then notifies.
     */
    ArrayList<User> users = new ArrayList<>();

    /**
     * Spinner position minus one, so position 0 gives -1, 1 gives 0 and 2 gives 1.
     */
    int sexFilter = -1;
    /**
     * -1 for world and 6 for domestic, as set in onAreaSelected.
     */
    int areaFilter = -1;
    /**
     * Tag of the selected tab, 0 or 1.
     */
    int tabType = 0;
    private UserSelectListener userClickListener = new UserSelectListener() {
        @Override
        public void onUserSelected(User user) {
            mainActivity.showUserMenuDialog(user);
        }
    };

    /**
     * The column count goes through the arguments Bundle, so it survives when the system recreates
     * the fragment.
     */
    public static LiveUserFragment newInstance(int columnCount) {
        LiveUserFragment fragment = new LiveUserFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_live_user, container, false);
        ButterKnife.bind(this, view);

        app = (MyApplication) getActivity().getApplicationContext();
        mainActivity = (MainActivity) getActivity();

        // Setup Toolbar
        Toolbar toolbar = view.findViewById(R.id.toolbar_main);
        // Runs before initViews, which looks up ivAreaFilter in the action bar's custom view.
        mainActivity.setupActionBar(toolbar, true);

        initViews(view);
        // This first load uses the sexFilter that initViews has just set from the user's own sex.
        loadUsers(0, 50);

        return view;
    }

    @Override
    public void onStart() {
        // Registration here pairs with the unregister in onStop(). Keep them in matching callbacks,
        // or EventBus throws on a double registration.
        super.onStart();

        // Register EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregister eventbus
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    private void initViews(View view) {
        final Context context = view.getContext();

        // Setup area filter button
        mainActivity.getSupportActionBar().getCustomView().findViewById(R.id.ivAreaFilter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.replaceFragment(LiveAreaSelectFragment.newInstance(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onAreaSelected(view);
                    }
                }, areaFilter));
            }
        });

        progressBar = view.findViewById(R.id.progress_bar);
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.gnt_blue, R.color.gnt_green, R.color.gnt_red, R.color.gnt_yellow);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadUsers(0, 50);
            }
        });

        // Set the adapter
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        // GridLayoutManager extends LinearLayoutManager, so the single field serves both cases and
        // findFirstVisibleItemPosition works for either.
        if (columnCount <= 1) {
            layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
        } else {
            layoutManager = new GridLayoutManager(context, columnCount);
            recyclerView.setLayoutManager(layoutManager);
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls count. For example, with 50 items loaded, first visible 40
                // and 10 children, 40 + 10 >= 50, so loadUsers(50, 50) runs and hasMore drops to
                // false until that reply arrives.
                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    if (hasMore && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
                        hasMore = false;
                        loadUsers(totalItemCount, 50);
                    }
                }
            }
        });
        recyclerView.addOnScrollListener(new HideOnScrollListener() {
            @Override
            public void hide() {
                mainActivity.hideBottomMenu();
            }

            @Override
            public void show() {
                mainActivity.showBottomMenu();
            }
        });

        adapter = new UserAdapter(users, userClickListener);
        recyclerView.setAdapter(adapter);

        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.openRandomSearch(-1);
            }
        });
        // The random-search button is hidden when the user's country is "ch".
        fab.setVisibility(!app.currentUser.country.equals("ch") ? View.VISIBLE : View.GONE);

        // Setup filter spinner
        filterSpinner = view.findViewById(R.id.spinner_filter);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.spinner_item_filter, getResources().getStringArray(R.array.live_filter));
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        filterSpinner.setAdapter(spinnerAdapter);
        // sex 0 preselects item 2 (sexFilter 1), otherwise item 1 (sexFilter 0), matching the
        // position-minus-one rule.
        if(app.currentUser.sex == 0) {
            filterSpinner.setSelection(2, false);
            sexFilter = 1;
        } else {
            filterSpinner.setSelection(1, false);
            sexFilter = 0;
        }

        // Attach the listener after the initial selection so it does not trigger a reload
        filterSpinner.post(new Runnable() {
            public void run() {
                filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Example: choosing position 2 sets sexFilter to 1 and reloads from offset
                        // 0.
                        sexFilter = position - 1;
                        loadUsers(0, 50);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {}
                });
            }
        });

        // Setup Tab layout
        TabLayout tabLayout = view.findViewById(R.id.tabLayout);
        // The tags 0 and 1 become tabType; the (int) cast unboxes the Integer tag, and reselecting
        // the current tab does not reload.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_new).setTag(0));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_give_point).setTag(1));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabType = (int) tab.getTag();
                loadUsers(0, 50);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Setup Notification Button
        int unreadCount = app.dbHelper.countUnreadVCalls();
        // The _b icon shows when the database holds any unread video calls.
        mBtNotifications.setImageResource(unreadCount > 0 ? R.drawable.bt_notificationpush_b : R.drawable.bt_notificationpush_a);
    }

    void onAreaSelected(View view) {
        // The overlay passes its world image view for world; any other view means domestic, which
        // maps to area 6.
        if(view.getId() == R.id.ivWorld) {
            areaFilter = -1;
            mainActivity.setTitle(R.string.title_area_world);
        } else {
            areaFilter = 6;
            mainActivity.setTitle(R.string.title_area_domestic);
        }
        loadUsers(0, 50);
    }

    private void loadUsers(final int skip, int limit) {
        progressBar.setVisibility(View.VISIBLE);
        // The number is taken before the request and captured. For example, if page load 3 is
        // running and a tab switch starts load 4, the reply to 3 finds loadCount 4 and is dropped,
        // and load 4's reply clears the spinner and progress bar.
        final int load = ++loadCount;
        app.apiClient.getClubUserList(getContext(), app.currentUser.uid, -1,
                sexFilter, areaFilter, tabType, skip, limit, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(ApiClient.ApiResult result) {
                if (load != loadCount) return; // a later load (a new filter, tab or area) replaced this one
                ApiClient.UserListResult userListResult = (ApiClient.UserListResult) result;
                // Offset 0 replaces the list; any other offset appends the page.
                if(skip == 0) { users.clear(); }

                users.addAll(userListResult.users);
                adapter.notifyDataSetChanged();

                // A full page leaves paging open. For example, 50 users for limit 50 gives true,
                // while 37 gives false and stops scroll loads until a reload.
                if(userListResult.users.size() >= limit) {
                    hasMore = true;
                } else {
                    hasMore = false;
                }

                refreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int resultCode, String message) {
                // A failure is not checked against loadCount. When the fragment is no longer
                // attached it returns before touching views; otherwise it resets hasMore to true
                // so scrolling can try again.
                if(getContext() == null) {   // Detaching activity
                    return;
                }
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();

                refreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                hasMore = true;
            }
        });
    }

    @OnClick(R.id.btBookmark)
    void onBookmark() {
        startActivity(new Intent(mainActivity, BookmarkActivity.class));
    }

    @OnClick(R.id.btNotifications)
    void onNotifications() {
        mainActivity.replaceFragment(new VideoNotifyListFragment());
    }

    @OnClick(R.id.btWaitingRoom)
    void onWaitingRoom() {
        mainActivity.replaceFragment(new WaitingFragment());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoNotificationsChanged(Events.OnlineEvent onlineEvent) {
        // Online sets the plain icon whatever the count; offline recounts unread video calls from
        // the database.
        if(onlineEvent.online) {
            mBtNotifications.setImageResource(R.drawable.bt_notificationpush_a);
        } else {
            int unreadCount = app.dbHelper.countUnreadVCalls();
            mBtNotifications.setImageResource(unreadCount > 0 ? R.drawable.bt_notificationpush_b : R.drawable.bt_notificationpush_a);
        }
    }
}
