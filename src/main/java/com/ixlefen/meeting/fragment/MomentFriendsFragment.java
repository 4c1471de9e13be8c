/*
 * Shows a paged list of moments from the users returned by the local database's getMomentUserIds,
 * with pull-to-refresh and loading of further pages as the list is scrolled to its end.
 * onCreateView binds the views, builds the adapter over the moments list and requests the first 50
 * rows. Every load goes through loadMoments, whose reply either replaces the list (start index 0)
 * or appends to it. The hasMore flag links the scroll listener and the reply: the listener clears
 * it before asking for a page, and the reply sets it again when that page came back full. The
 * ActionCallback given to the adapter turns row taps into server calls, dialogs or activity
 * launches.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.activity.CreateMomentActivity;
import com.ixlefen.meeting.activity.MomentViewActivity;
import com.ixlefen.meeting.adapter.MomentRecyclerViewAdapter;
import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.dialog.MessageDialog;
import com.ixlefen.meeting.dialog.NoteDialog;
import com.ixlefen.meeting.dialog.UserProfileDialog;
import com.ixlefen.meeting.listener.ActionCallback;
import com.ixlefen.meeting.model.Moment;
import com.ixlefen.meeting.model.User;

import java.util.ArrayList;

public class MomentFriendsFragment extends Fragment {

  @BindView(R.id.pbLoading)
  ProgressBar pbLoading;
  @BindView(R.id.swipe_refresh_layout)
  SwipeRefreshLayout mSwipeRefreshLayout;
  @BindView(R.id.list)
  RecyclerView mRecyclerView;


  MyApplication app;
  MomentRecyclerViewAdapter adapter;
  LinearLayoutManager layoutManager;

  /**
   * Starts true so the first scroll to the end can request a page; it is false while a page
   * request is pending and after a short page.
   */
  private boolean hasMore = true;
  /**
   * These three are scratch values refreshed by the scroll listener on each downward scroll.
   */
  int visibleCount;
  int totalItemCount;
  int firstVisibleItem;

  /**
   * The adapter is built over this list; it is changed only by loadMoments' replies and by a
   * successful delete.
   */
  ArrayList<Moment> moments = new ArrayList<>();

  /**
   * Handles taps from the adapter's rows; profile-image and hidden-moment taps do nothing here.
   */
  private ActionCallback listener = new ActionCallback() {
    @Override
    public void onProfileImageClick (User user) {

    }

    @Override
    public void onMomentClick (Moment moment) {
      // The moment is fetched from the server again before MomentViewActivity opens, so the
      // activity gets the server's item rather than the row's object; on failure only a toast is
      // shown.
      app.apiClient.getMomentItem(getActivity(), app.currentUser.uid, moment.id,
          new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(ApiClient.ApiResult result) {
              ApiClient.MomentItemResult item = (ApiClient.MomentItemResult)result;


              Intent intent = new Intent(getActivity(), MomentViewActivity.class);
              intent.putExtra("moment_info", item.moment);

              startActivity(intent);
            }

            @Override
            public void onFailure(int errorCode, String message) {
              Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
          }
      );
    }

    @Override
    public void onNoteClick (User user) {
      NoteDialog dialog = new NoteDialog(getContext(), user);
      dialog.show();
    }

    @Override
    public void onDeleteClick (final Moment moment) {

      // The server delete runs only after the user confirms in the dialog, and the row leaves the
      // local list only when the server reports success.
      MessageDialog.createWithResources(getActivity(),
          R.string.delete_moment, R.string.delete_moment_desc, R.string.str_delete, R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick (View v) {
              app.apiClient.deleteMoment(getActivity(), app.currentUser.uid, moment.id,
                  new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(ApiClient.ApiResult result) {
                      Toast.makeText(getActivity(), R.string.delete_moment_success, Toast.LENGTH_SHORT).show();

                      // The list is changed locally and the adapter notified, so no page reload is
                      // needed after a delete.
                      moments.remove(moment);
                      adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                      Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                  }
              );
            }
          });
    }

    @Override
    public void onHiddenMomentClick (User user) {

    }

    @Override
    public void onNicknameClick (User user) {
      UserProfileDialog.newInstance(getActivity(), user)
          .show(getChildFragmentManager(), null);
    }

    @Override
    public void onEditClick (Moment moment) {
      // Passes the row's own Moment object, unlike onMomentClick, which fetches it from the server
      // first.
      Intent intent = new Intent(getActivity(), CreateMomentActivity.class);
      intent.putExtra("moment_info", moment);

      startActivity(intent);
    }
  };

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_moment_friends, container, false);
    ButterKnife.bind(this, view);

    // Must be set before loadMoments, which reads dbHelper, apiClient and currentUser from it.
    this.app = (MyApplication)getContext().getApplicationContext();

    setupViews(view);

    // First page: start index 0 and 50 rows, so the reply replaces whatever the list held.
    loadMoments(0, 50);

    return view;
  }


  /**
   * startIndex 0 means replace; any other value appends the reply to what is already shown.
   */
  private void loadMoments (final int startIndex, final int rowCount) {
    pbLoading.setVisibility(View.VISIBLE);

    ArrayList<Integer> followIds = app.dbHelper.getMomentUserIds();

    // Builds a comma separated id list with no leading comma: ids 3, 8 and 12 give "3,8,12", and
    // no ids leave it empty.
    String follows = "";
    for (Integer followId : followIds) {
      follows = follows.isEmpty()? String.valueOf(followId) : follows  + "," + followId;
    }

    app.apiClient.getMomentList(getContext(), app.currentUser.uid, -1, 0, 2, follows,
        startIndex, rowCount, new ApiClient.ApiCallback() {
          @Override
          public void onSuccess(ApiClient.ApiResult result) {
            ApiClient.MomentListResult momentListResult = (ApiClient.MomentListResult) result;

            if (startIndex == 0) {
              moments.clear();
            }

            moments.addAll(momentListResult.moments);
            adapter.notifyDataSetChanged();

            // a full page means there may be more to load
            if (momentListResult.moments.size() >= rowCount) {
              // With rowCount 50, a reply of 50 moments sets this, while 49 clears it below, so
              // scrolling stops requesting pages until a refresh.
              hasMore = true;
            } else {
              hasMore = false;
            }

            // Hides both the first-load progress bar and the pull-to-refresh indicator, whichever
            // one started this load.
            pbLoading.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
          }

          @Override
          public void onFailure(int errorCode, String message) {
            // Returns before showing a toast or touching views when getContext() yields null.
            if (getContext() == null) {
              return;
            }

            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();

            pbLoading.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);

            // Set true on failure so that scrolling to the end again retries a page.
            hasMore = true;
          }
        }
    );
  }

  private void setupViews (View view) {
    Context context = view.getContext();

    mSwipeRefreshLayout.setColorSchemeResources(R.color.pink_primary_dark, R.color.pink_secondary, R.color.orange_primary, R.color.orange_secondary);

    mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // A refresh reloads from index 0, so its reply replaces the whole list.
        loadMoments(0, 50);
      }
    });

    // The layout manager is kept in a field because the scroll listener reads child counts and
    // positions from it.
    mRecyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(context));

    adapter = new MomentRecyclerViewAdapter(moments, listener);

    mRecyclerView.setAdapter(adapter);

    mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // load the next page once the end of the list is reached
        if (dy > 0) {
          visibleCount = layoutManager.getChildCount();
          totalItemCount = layoutManager.getItemCount();
          firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

          // Example: with 50 items, first visible 42 and 8 children, 42 + 8 >= 50 loads 50 rows
          // from index 50. hasMore is cleared first so further scroll events start no second
          // request before the reply.
          if (hasMore && firstVisibleItem + visibleCount >= totalItemCount) {
            hasMore = false;
            loadMoments(totalItemCount, 50);
          }
        }
      }
    });
  }
}
