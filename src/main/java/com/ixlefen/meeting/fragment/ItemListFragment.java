/*
 * Shows a grid of waiting users fetched page by page from the server, filtered by the sex value
 * and country code given at creation. loadPage requests a slice starting at startIndex: a start of
 * 0 replaces the list, and any other start appends to it. Pages are loaded on first view creation,
 * on swipe refresh, on a country change while visible, and by a scroll listener when the last row
 * comes into view. hasMoreItems gates that listener: it is cleared while a page loads and set
 * again from the size of the reply. Taps and scroll direction are passed to the hosting
 * MainActivity.
 */
package com.ixlefen.meeting.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.R;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.adapter.UserAdapter;
import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.listener.HideOnScrollListener;
import com.ixlefen.meeting.listener.UserSelectListener;
import com.ixlefen.meeting.model.User;

import java.util.ArrayList;
import java.util.Random;

/**
 * A fragment representing a list of Items.
 */
public class ItemListFragment extends Fragment {

    private MainActivity activity;
    MyApplication app;

    /**
     * Fixed at 3, so bindViews always takes the GridLayoutManager branch.
     */
    private int columnCount = 3;

    /**
     * Sent as the sex filter in every request. It is -1 unless the arguments supply a value.
     */
    private int sexFilter = -1;

    /**
     * Sent as the country filter in every request and replaced by setCountryCode.
     */
    private String countryCode = "";

    private TextView countLabel;
    private ProgressBar loadingBar;

    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;

    // 다음 페지를 더 읽어들일수 있는지 여부
    private boolean hasMoreItems = true;

    /**
     * Scratch values refreshed by the scroll listener on each downward scroll.
     */
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;

    UserAdapter adapter;
    ArrayList<User> items = new ArrayList<>();

    LinearLayoutManager layoutManager;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ItemListFragment() {
    }

    @SuppressWarnings("unused")
    public static ItemListFragment newInstance(int sexFilter,
                                               String countryCode) {
        ItemListFragment fragment = new ItemListFragment();
        Bundle args = new Bundle();
        // sexFilter is stored under the key "column-count", and onCreate reads that same key back
        // into sexFilter, so the two keys must stay matched.
        args.putInt("column-count", sexFilter);
        args.putString("country-code", countryCode);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            sexFilter = getArguments()
                .getInt("column-count");
            countryCode = getArguments().getString("country-code");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Set the adapter
        View view = inflater.inflate(R.layout.fragment_user_list, container, false);

        app = (MyApplication) getActivity().getApplicationContext();
        // The host must be a MainActivity or this cast fails. The user menu and the bottom menu
        // callbacks depend on it.
        activity = (MainActivity) getActivity();

        bindViews(view);

        // Runs after bindViews because loadPage uses loadingBar, swipeRefresh and adapter, which
        // are set there.
        loadPage(0, 50);

        return view;
    }

    private UserSelectListener itemClickListener = new UserSelectListener() {

        // 선택한 user에 대한 동작을 진행한다.
        @Override
        public void onUserSelected(User user) {
            activity.showUserMenuDialog(user);
        }
    };

    // startIndex위치부터 user파일들을 읽어들인다.
    private void loadPage(final int startIndex, final int limitCount) {
        loadingBar.setVisibility(View.VISIBLE);

        app.apiClient.getWaitingUserList(getContext(), app.currentUser.uid, sexFilter,
                countryCode, startIndex, limitCount, new ApiClient.ApiCallback() {
                    @Override
                    public void onFailure(int code, String message) {
                    	// fragment가 떨어진 경우에는 처리하지 않는다.
                    	if (getContext() == null) {
                    		return;
						}
                        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();

                        swipeRefresh.setRefreshing(false);
                        loadingBar.setVisibility(View.GONE);

                        // Re-enables paging so a later scroll can retry the page that failed.
                        hasMoreItems = true;
                    }

                    @Override
                    public void onSuccess(ApiClient.ApiResult res) {
                        ApiClient.UserListResult result = (ApiClient.UserListResult) res;
                        // A start of 0 comes from the first load, a refresh or a country change,
                        // so the old rows are dropped before the new ones go in.
                        if (startIndex == 0) {
                            items.clear();
                        }

                        items.addAll(result.users);
                        adapter.notifyDataSetChanged();

                        // A full page means more may follow, and a short one ends paging. Example:
                        // asking for 50 and getting 37 sets hasMoreItems to false, while getting
                        // 50 keeps it true.
                        if (result.users.size() >= limitCount) {
                            hasMoreItems = true;
                        } else {
                            hasMoreItems = false;
                        }

                        swipeRefresh.setRefreshing(false);
                        loadingBar.setVisibility(View.GONE);

                        if (getActivity() != null) {
                            // nextInt(200) gives 0 to 199, so the label shows a random number from
                            // 300 to 499 after each successful load. The getActivity check guards
                            // getString, which needs an attached fragment.
                            int watchingCount = new Random().nextInt(200) + 300;
                            countLabel.setText(String.format(getString(R.string.watching_now_format), watchingCount));
                        }
                    }
                });
    }

    private void bindViews(View view) {
        Context context = view.getContext();

        countLabel = view.findViewById(R.id.count_label);
        // Shows 0 until the first load succeeds.
        countLabel.setText(String.format(getString(R.string.watching_now_format), 0));
        loadingBar = view.findViewById(R.id.loading_bar);

        // Swipe refresh
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.online_background,
                R.color.start_live_background, R.color.accept_button_background,
                R.color.request_live_background);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPage(0, 50);
            }
        });

        recyclerView = view.findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);

        // Set the layout manager
        if (columnCount <= 1) {
            layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
        } else {
            layoutManager = new GridLayoutManager(context, columnCount);
            recyclerView.setLayoutManager(layoutManager);
        }

        // 스크롤 이벤트 추가: 마지막 item 열람시에 갱신하였는가를 념사한다.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can reach the end of the list, so upward ones are ignored.
                if (dy > 0) {

                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    if (hasMoreItems) {
                        // True when the last loaded row is on screen. Example: 12 visible rows
                        // from position 40 with 50 loaded gives 52 >= 50, so the next page starts
                        // at index 50.
                        if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                            // Cleared before the request so further scroll events cannot start
                            // duplicate loads. loadPage's callbacks set it again.
                            hasMoreItems = false;

                            loadPage(totalItemCount, 50);
                        }
                    }
                }
            }
        });

        //스크롤 이벤트 추가: 숨김/현시 동작을 진행한다.
        recyclerView.addOnScrollListener(new HideOnScrollListener() {
            @Override
            public void hide() {
                activity.hideBottomMenu();
            }

            @Override
            public void show() {
                activity.showBottomMenu();
            }
        });

        // Set up after the listeners. loadPage calls notifyDataSetChanged after changing items so
        // the grid redraws.
        adapter = new UserAdapter(items, itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    public void setCountryCode(String countryCode) {
        // Every later loadPage uses the new code. A reload from index 0 starts here only when isVisible()
        // is true.
        this.countryCode = countryCode;

        if (isVisible()) {
            loadPage(0, 50);
        }
    }
}
