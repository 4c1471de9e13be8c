/*
 * Shows a paged feed of moments from the server, filtered by area, category or friends through
 * three spinners. Choosing in one spinner resets the other two filters and reloads from the start.
 * Swipe-to-refresh also reloads from the start, and scrolling to the end requests the next 50
 * after the rows already loaded. loadMoments numbers each request with loadCount so only the
 * newest success is applied, and hasMore stops further paging once a short page arrives. Row
 * actions reach momentListener: opening fetches the full moment first, editing opens
 * CreateMomentActivity, and deleting asks for confirmation and removes the row only after the
 * server succeeds.
 */
package com.ixlefen.meeting.fragment;

import ad.jleaveon.v01.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemSelected;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.model.Moment;
import com.ixlefen.meeting.model.User;
import com.ixlefen.meeting.activity.CreateMomentActivity;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.activity.MomentViewActivity;
import com.ixlefen.meeting.adapter.MomentRecyclerViewAdapter;
import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.listener.ActionCallback;
import com.ixlefen.meeting.listener.HideOnScrollListener;
import com.ixlefen.meeting.dialog.MessageDialog;
import com.ixlefen.meeting.view.SelectAgainSpinner;

import java.util.ArrayList;

public class MomentFragment extends Fragment {
    /**
     * areaCode is 0 unless the area spinner chose, and then it is the spinner index plus one. Area
     * and friend choices set categoryIndex to -1, and a category choice sets it to the spinner
     * index.
     */
    int areaCode = 0;
    int categoryIndex = 0;
    @BindView(R.id.sp_area)
    SelectAgainSpinner mArea;
    @BindView(R.id.sp_category)
    SelectAgainSpinner mCategory;
    @BindView(R.id.sp_friend)
    SelectAgainSpinner mFriend;
    @BindView(R.id.list)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    MainActivity mainActivity;
    ArrayList<Moment> moments = new ArrayList<>();
    MomentRecyclerViewAdapter adapter;
    MyApplication app;
    @BindView(R.id.pbLoading)
    ProgressBar pbLoading;
    /**
     * friendFilter is 0 unless the friend spinner chose, and then it is the index plus one.
     * friendIds is rebuilt only on a friend choice, so it keeps its last value under other
     * filters.
     */
    int friendFilter = 0;
    String friendIds = "";
    /**
     * Selection events within 1000 ms of onCreateView are ignored, so the initial selections the
     * spinners report after their adapters are set do not start extra loads.
     */
    long viewCreatedTime;
    /**
     * hasMore is true after a full page. The scroll listener sets it false while a page request is
     * in flight, and a success or failure sets it again.
     */
    private boolean hasMore = true;
    /**
     * loadCount goes up on every request; a success whose captured number no longer matches it is
     * discarded.
     */
    private int loadCount = 0;
    LinearLayoutManager layoutManager;
    /**
     * These are scratch values the scroll listener refreshes on each downward scroll.
     */
    int visibleItemCount, firstVisibleItem, totalItemCount;
    private ActionCallback momentListener = new ActionCallback() {
        @Override
        public void onHiddenMomentClick(User user) {
            Toast.makeText(MomentFragment.this.mainActivity, R.string.moment_blinded, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onEditClick(Moment moment) {
            Intent intent = new Intent(MomentFragment.this.mainActivity, CreateMomentActivity.class);
            intent.putExtra("moment_info", moment);
            MomentFragment.this.startActivity(intent);
        }

        @Override
        public void onNicknameClick(User user) {
            MomentFragment.this.mainActivity.showUserMenuDialog(user);
        }

        @Override
        public void onProfileImageClick(User user) {
            MomentFragment.this.mainActivity.showProfileImage(user);
        }

        @Override
        public void onMomentClick(Moment moment) {
            // The full moment is fetched before MomentViewActivity opens, so the viewer gets the
            // server's current copy rather than the list row.
            MomentFragment.this.app.apiClient.getMomentItem(MomentFragment.this.mainActivity, MomentFragment.this.app.currentUser.uid, moment.id, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(ApiClient.ApiResult response) {
                    if (!MomentFragment.this.isAdded()) return; // the screen was left
                    ApiClient.MomentItemResult result = (ApiClient.MomentItemResult) response;
                    Intent intent = new Intent(MomentFragment.this.mainActivity, MomentViewActivity.class);
                    intent.putExtra("moment_info", result.moment);
                    MomentFragment.this.startActivity(intent);
                }

                @Override
                public void onFailure(int code, String message) {
                    Toast.makeText(MomentFragment.this.mainActivity, message, Toast.LENGTH_LONG).show();
                }
            });
        }

        @Override
        public void onNoteClick(User user) {
            MomentFragment.this.mainActivity.showUserMenuDialog(user);
        }

        @Override
        public void onDeleteClick(final Moment moment) {
            MessageDialog.createWithResources(MomentFragment.this.mainActivity, R.string.moment_delete_title, R.string.moment_delete_desc, R.string.moment_delete_yes, R.string.moment_delete_no, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The list is changed only in onSuccess, so a failed delete leaves the row in
                    // place and shows the server message.
                    MomentFragment.this.app.apiClient.deleteMoment(MomentFragment.this.mainActivity, MomentFragment.this.app.currentUser.uid, moment.id, new ApiClient.ApiCallback() {
                        @Override
                        public void onSuccess(ApiClient.ApiResult response) {
                            Toast.makeText(MomentFragment.this.mainActivity, R.string.moment_delete_completed, Toast.LENGTH_SHORT).show();
                            MomentFragment.this.moments.remove(moment);
                            MomentFragment.this.adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            Toast.makeText(MomentFragment.this.mainActivity, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    };

    @OnItemSelected(R.id.sp_area)
    void onArea(Spinner spinner, int index) {
        // For example, with the view created at time t, a selection at t+800 ms does nothing and
        // one at t+1200 ms reloads.
        if (System.currentTimeMillis() > 1000 + this.viewCreatedTime) {
            this.categoryIndex = -1;
            // Index 0 gives areaCode 1, keeping 0 for "no area filter".
            this.areaCode = index + 1;
            this.friendFilter = 0;
            loadMoments(0, 50);
        }
    }

    @OnItemSelected(R.id.sp_category)
    void onCategory(Spinner spinner, int index) {
        if (System.currentTimeMillis() > 1000 + this.viewCreatedTime) {
            this.categoryIndex = index;
            this.areaCode = 0;
            this.friendFilter = 0;
            loadMoments(0, 50);
        }
    }

    @OnItemSelected(R.id.sp_friend)
    void onFriend(Spinner spinner, int index) {
        if (System.currentTimeMillis() > 1000 + this.viewCreatedTime) {
            this.categoryIndex = -1;
            this.areaCode = 0;
            this.friendFilter = index + 1;
            // Joins the stored ids with commas and no leading comma; for example, ids 3, 8 and 15
            // give "3,8,15", and no ids give "".
            ArrayList<Integer> ids = this.app.dbHelper.getMomentUserIds();
            this.friendIds = "";
            for (Integer id : ids) {
                if (this.friendIds.isEmpty()) {
                    this.friendIds += String.valueOf(id);
                } else {
                    this.friendIds += "," + id;
                }
            }
            loadMoments(0, 50);
        }
    }

    private void loadMoments(final int skip, final int limit) {
        this.pbLoading.setVisibility(View.VISIBLE);
        // The number is captured now so the callback can tell whether another load started after
        // it.
        final int load = ++this.loadCount;
        this.app.apiClient.getMomentList(getContext(), this.app.currentUser.uid, this.categoryIndex, this.areaCode, this.friendFilter, this.friendIds, skip, limit, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(ApiClient.ApiResult response) {
                if (load != MomentFragment.this.loadCount) return; // a later load (a new filter) replaced this one
                ApiClient.MomentListResult result = (ApiClient.MomentListResult) response;
                // A request from offset 0 replaces the list, and any other offset appends a page.
                if (skip == 0) {
                    MomentFragment.this.moments.clear();
                }
                MomentFragment.this.moments.addAll(result.moments);
                MomentFragment.this.adapter.notifyDataSetChanged();
                // A full page means more may follow; with a limit of 50, 50 moments keep paging on
                // and 37 stop it.
                if (result.moments.size() >= limit) {
                    MomentFragment.this.hasMore = true;
                } else {
                    MomentFragment.this.hasMore = false;
                }
                MomentFragment.this.pbLoading.setVisibility(View.GONE);
                MomentFragment.this.mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int code, String message) {
                // When the fragment is detached, getContext is null and the failure is ignored.
                // Otherwise hasMore is restored so that scrolling can retry.
                if (MomentFragment.this.getContext() != null) {
                    Toast.makeText(MomentFragment.this.getContext(), message, Toast.LENGTH_LONG).show();
                    MomentFragment.this.pbLoading.setVisibility(View.GONE);
                    MomentFragment.this.mSwipeRefreshLayout.setRefreshing(false);
                    MomentFragment.this.hasMore = true;
                }
            }
        });
    }

    private void setupViews(View view) {
        Context context = view.getContext();
        this.mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        this.mSwipeRefreshLayout.setColorSchemeResources(R.color.Green, R.color.Orange, R.color.Blue, R.color.Purple);
        this.mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        MomentFragment.this.loadMoments(0, 50);
                    }
                }
        );
        this.mRecyclerView.setLayoutManager(this.layoutManager = new LinearLayoutManager(context));
        this.adapter = new MomentRecyclerViewAdapter(this.moments, this.momentListener);
        this.mRecyclerView.setAdapter(this.adapter);
        // Loads the next page once the list is scrolled down to its end
        this.mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls (dy greater than 0) are checked, so scrolling up never
                // loads a page.
                if (dy > 0) {
                    MomentFragment.this.visibleItemCount = MomentFragment.this.layoutManager.getChildCount();
                    MomentFragment.this.totalItemCount = MomentFragment.this.layoutManager.getItemCount();
                    MomentFragment.this.firstVisibleItem = MomentFragment.this.layoutManager.findFirstVisibleItemPosition();
                    // For example, with the first visible row at 42, 8 rows visible and 50 loaded,
                    // 42 + 8 >= 50 asks for skip 50. Clearing hasMore first stops more scroll
                    // events from repeating the request.
                    if (MomentFragment.this.hasMore && MomentFragment.this.firstVisibleItem + MomentFragment.this.visibleItemCount >= MomentFragment.this.totalItemCount) {
                        MomentFragment.this.hasMore = false;
                        MomentFragment.this.loadMoments(MomentFragment.this.totalItemCount, 50);
                    }
                }
            }
        });
        // A second listener hides the host's bottom menu while scrolling and shows it again,
        // independent of paging.
        this.mRecyclerView.addOnScrollListener(new HideOnScrollListener() {
            @Override
            public void hide() {
                MomentFragment.this.mainActivity.hideBottomMenu();
            }

            @Override
            public void show() {
                MomentFragment.this.mainActivity.showBottomMenu();
            }
        });
        // The positions of these string arrays are the indexes that onCategory, onArea and
        // onFriend receive.
        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_filter, getResources().getStringArray(R.array.moment_category));
        categoryAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        this.mCategory.setAdapter(categoryAdapter);
        ArrayAdapter<String> areaAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_filter, getResources().getStringArray(R.array.moment_area));
        areaAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        this.mArea.setAdapter(areaAdapter);
        ArrayAdapter<String> friendAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_filter, getResources().getStringArray(R.array.moment_friend));
        friendAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        this.mFriend.setAdapter(friendAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_moment, container, false);
        ButterKnife.bind(this, view);
        this.app = (MyApplication) getContext().getApplicationContext();
        this.mainActivity = (MainActivity) getActivity();
        // This is stamped before setupViews sets the spinner adapters, so the one-second guard
        // covers their initial selections.
        this.viewCreatedTime = System.currentTimeMillis();
        Toolbar actionBar = view.findViewById(R.id.toolbar);
        this.mainActivity.setupActionBar(actionBar, false);
        setupViews(view);
        // The first load uses the field defaults: categoryIndex 0, areaCode 0, friendFilter 0 and
        // an empty friendIds.
        loadMoments(0, 50);
        view.findViewById(R.id.fabAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MomentFragment.this.getContext(), CreateMomentActivity.class);
                MomentFragment.this.startActivity(intent);
            }
        });
        return view;
    }
}
