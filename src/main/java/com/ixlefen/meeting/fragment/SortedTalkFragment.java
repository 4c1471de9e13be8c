/*
 * Shows talk groups fetched from app.apiClient.getTalkList in a RecyclerView, using the column
 * count and sort order passed to newInstance. Every fetch goes through loadPage: the first load in
 * onCreateView, pull-to-refresh and the paging scroll listener all call it. Its callback replaces
 * or extends the shared talks list and sets hasMore. A second scroll listener hides or shows the
 * hosting MainActivity's bottom menu, and row actions open the image viewer, the user menu or a
 * confirmed delete.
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
import android.widget.Toast;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.R;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.adapter.TalkAdapter;
import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.listener.HideOnScrollListener;
import com.ixlefen.meeting.listener.ItemActionListener;
import com.ixlefen.meeting.dialog.MessageDialog;
import com.ixlefen.meeting.model.GroupInfo;
import com.ixlefen.meeting.model.User;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A fragment representing a list of Items.
 */
public class SortedTalkFragment extends Fragment {

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    SwipeRefreshLayout swipeRefresh;

    /**
     * Filled on each downward scroll and read only inside the paging listener.
     */
    int firstVisible, totalCount, visibleCount;

    /**
     * Used only when the fragment has no arguments; newInstance always sets both keys.
     */
    private int columnCount= 4;
    private int sortOrder = 0;
    private boolean hasMore = true;

    MyApplication app;                // 애플리케이션 Context
    private MainActivity activity;

    ArrayList<GroupInfo> talks = new ArrayList<>();

    TalkAdapter adapter;

    private ProgressBar progressBar;

    public SortedTalkFragment() {
    }

    /**
     * Stored as arguments under "column-count" and "sort" so they survive the fragment being
     * recreated; onCreate reads them back.
     */
    public static SortedTalkFragment newInstance(int columnCount, int sortOrder) {
        SortedTalkFragment fragment = new SortedTalkFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        args.putInt("sort", sortOrder);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bundle.getInt returns 0 for a missing key, which would give a single-column list with
        // sort 0.
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
            sortOrder = getArguments().getInt("sort");
        }
    }


    private void initViews(View view) {
        Context context = view.getContext();
        progressBar = view.findViewById(R.id.progress_bar);
        swipeRefresh = view.findViewById(R.id.swipe_to_refresh);
        swipeRefresh.setColorSchemeResources(R.color.red, R.color.orange, R.color.blue, R.color.green);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads from offset 0. The old rows stay on screen until the reply
                // arrives, when onSuccess clears and refills the list.
                loadPage(0, 50);
            }
        });

        // recycler view
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // A count of 1 or less gives a plain list; GridLayoutManager extends LinearLayoutManager,
        // so the same field serves the scroll math either way.
        if (columnCount <= 1) {
            recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(layoutManager = new GridLayoutManager(context, columnCount));
        }

        adapter = new TalkAdapter(talks, listener);
        recyclerView.setAdapter(adapter);

        // scroll listencer
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    visibleCount = layoutManager.getChildCount();
                    totalCount = layoutManager.getItemCount();
                    firstVisible = layoutManager.findFirstVisibleItemPosition();
                    // hasMore is true only while more pages may exist. It is cleared before the
                    // request so repeated scroll events do not fetch the same offset twice. The
                    // next page starts at totalCount, so holding 50 rows gives a begin of 50.
                    if (hasMore && (firstVisible + visibleCount) >= totalCount) {
                        hasMore = false;
                        loadPage(totalCount, 50);
                    }
                }
            }
        });
        // Separate from the paging listener, and both receive each scroll event. It relies on
        // activity, which onCreateView assigns before initViews runs.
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
    }

    /**
     * Shows the progress bar until either callback runs. The request carries the user id,
     * sortOrder, the begin offset and the page size, and begin later decides in onSuccess whether
     * the list is replaced or appended.
     */
    private void loadPage(int begin, int number) {
        progressBar.setVisibility(View.VISIBLE);
        app.apiClient.getTalkList(getContext(), app.currentUser.uid, sortOrder, begin, number, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(int code, String message) {
                // Returns early when the fragment is no longer attached, since the toast needs a
                // context.
                if (getContext()==null) return;
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                // A failed page turns hasMore back on, so the next scroll retries the same offset.
                hasMore = true;
            }

            @Override
            public void onSuccess(ApiClient.ApiResult result) {
                ApiClient.TalkListResult data = (ApiClient.TalkListResult) result;

                if (begin==0) {
                    talks.clear();
                }
                talks.addAll(data.talks);
                // Notifies for the whole data set, so every row rebinds after each page.
                adapter.notifyDataSetChanged();

                // A short page marks the end. Asking for 50 and getting 37 leaves hasMore false,
                // so nothing more is fetched until a refresh returns a full page.
                if (data.talks.size() >= number) {
                    hasMore = true;
                }
                else {
                    hasMore = false;
                }

                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sorted_talk, container, false);

        app = (MyApplication) getActivity().getApplicationContext();
        activity = (MainActivity) getActivity();
        initViews(view);
        loadPage(0, 50);

        return view;
    }

    private ItemActionListener listener = new ItemActionListener() {
        @Override
        public void onImagesClick(GroupInfo talk) {
            // Opens the viewer on the talk's members array copied into a list, starting at the
            // first entry.
            activity.openImageViewer(new ArrayList<String>(Arrays.asList(talk.members)), 0);
        }

        @Override
        public void onDeleteClick(final GroupInfo talk) {
            // Asks for confirmation first; the delete request is sent only from the dialog's
            // listener.
            MessageDialog.createWithResources(
                    getActivity(),
                    R.string.message_talk_action, R.string.message_remove_chat_rooms,
                    R.string.button_remove, R.string.button_cancel,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Failures are ignored and the row stays. On success the first entry
                            // equal to talk is removed from talks and the adapter is refreshed.
                            app.apiClient.deleteTalk(getActivity(), app.currentUser.uid, talk.groupId, new ApiClient.ApiCallback() {
                                @Override
                                public void onFailure(int code, String message) {
                                }

                                @Override
                                public void onSuccess(ApiClient.ApiResult result) {
                                    talks.remove(talk);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
            );
        }

        @Override
        public void onProfileImageClick(User user) {
            // A profile image tap and a nickname tap open the same user menu.
            activity.showUserMenuDialog(user);
        }

        @Override
        public void onNicknameClick(User user) {
            activity.showUserMenuDialog(user);
        }

    };
}
