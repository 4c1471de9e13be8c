/*
 * Lists MessageItem rows from the local database helper in a RecyclerView. items is the one list
 * shared with TalkListAdapter, so each load changes it in place and then notifies the adapter.
 * onCreateView builds the views in initViews and loads offset 0, and the scroll listener later
 * loads from the current item count. Row taps go to itemListener, which opens a note or profile
 * dialog for the message sender.
 */
package com.ixlefen.meeting.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.R;
import com.ixlefen.meeting.adapter.TalkListAdapter;
import com.ixlefen.meeting.dialog.NoteDialog;
import com.ixlefen.meeting.dialog.UserProfileDialog;
import com.ixlefen.meeting.model.MessageItem;

import java.util.ArrayList;

/**
 * Shows messages from app.dbHelper as a one-column list or a grid, 50 at a time, fetching more
 * as the user scrolls down.
 */
public class PagedListFragment extends Fragment {

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;

    int firstVisible, totalCount, visibleCount;

    /**
     * Stays 1 here, so initViews picks the linear layout; a value above 1 would switch to a grid
     * of that many columns.
     */
    private int spanCount= 1;
    /**
     * Keeps the scroll listener from starting a second load. loadPage runs synchronously and sets
     * it back to true at its end, so it is false only during that call.
     */
    private boolean hasMore = true;

    MyApplication app;                // 애플리케이션 Context

    ArrayList<MessageItem> items = new ArrayList<>();

    TalkListAdapter adapter;

    private ProgressBar progressBar;

    public PagedListFragment() {
    }

    /**
     * Attaches an empty argument Bundle; nothing in this class reads arguments.
     */
    public static PagedListFragment newInstance() {
        PagedListFragment fragment = new PagedListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * A begin of 0 replaces the list and any other begin appends. The rows are added as soon as
     * loadRecentChats returns, then the whole data set is reported as changed.
     */
    private void loadPage(int begin, int number) {
        if (begin==0) {
            items.clear();
        }

        items.addAll(app.dbHelper.loadRecentChats(begin, number));

        adapter.notifyDataSetChanged();
        hasMore = true;
    }


    private void initViews(View view) {
        Context context = view.getContext();
        progressBar = view.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);

        // recycler view
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        if (spanCount <= 1) {
            // The assignment inside the call keeps the field in step with the recycler;
            // GridLayoutManager extends LinearLayoutManager, so the same field holds either one.
            recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(layoutManager = new GridLayoutManager(context, spanCount));
        }

        // scroll listencer
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    visibleCount = layoutManager.getChildCount();
                    totalCount = layoutManager.getItemCount();
                    firstVisible = layoutManager.findFirstVisibleItemPosition();
                    // Loads once the last visible row reaches the end. With 50 rows, first visible
                    // 42 and 8 shown, 42 + 8 >= 50, so the next page starts at offset 50.
                    if (hasMore && (firstVisible + visibleCount) >= totalCount) {
                        hasMore = false;
                        loadPage(totalCount, 50);
                    }
                }
            }
        });

        // Built before onCreateView's first loadPage, which calls notifyDataSetChanged on it.
        adapter = new TalkListAdapter(items, itemListener);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_list, container, false);

        // app must be set before loadPage below, which reads app.dbHelper.
        app = (MyApplication) getActivity().getApplicationContext();

        initViews(view);
        loadPage(0, 50);


        return view;
    }

    private TalkListAdapter.TalkActionListener itemListener = new TalkListAdapter.TalkActionListener() {
        @Override
        public void onTalkClick(MessageItem talk) {
        }

        @Override
        public void onNoteClick(MessageItem talk) {
            new NoteDialog(getContext(), talk.message.sender).show();
        }

        @Override
        public void onProfileClick(MessageItem talk) {
            UserProfileDialog.newInstance(getActivity(), talk.message.sender).show(getChildFragmentManager(), null);
        }
    };

}
