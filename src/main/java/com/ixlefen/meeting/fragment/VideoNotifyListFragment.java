/*
 * Lists video call notifications kept in the local database, fills in each caller's online and
 * busy state from the server, and lets the user open, mark read or delete them. onCreateView binds
 * the views and runs initFields, then setupViews builds the adapter over notifyItems and starts
 * the first loadNotifications. Each load reads the database, asks the server for the callers'
 * status and, on either reply, replaces notifyItems with the items read from the database. Actions
 * that change call state also post an OnlineEvent on the default EventBus.
 */
package com.ixlefen.meeting.fragment;

import ad.jleaveon.v01.R;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.adapter.VideoNotifyListAdapter;
import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.dialog.MessageDialog;
import com.ixlefen.meeting.dialog.UserProfileDialog;
import com.ixlefen.meeting.model.Events;
import com.ixlefen.meeting.model.VCall;
import com.ixlefen.meeting.model.VCallItem;
import com.ixlefen.meeting.view.ListDividerDecoration;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoNotifyListFragment extends Fragment {

  @BindView(R.id.rvVideoNotify)
  RecyclerView m_rvVideoNotify;
  @BindView(R.id.swipe_refresh_layout)
  SwipeRefreshLayout m_srLayout;

  MyApplication app;
  MainActivity mainActivity;

  /**
   * Created empty in initFields, which must run before setupViews hands it to the adapter.
   */
  ArrayList<VCallItem> notifyItems;
  /**
   * Maps each caller uid to its index in the list read by the latest load, so status rows from the
   * server can be matched to items; for several calls from one caller, the last index replaces
   * earlier ones.
   */
  HashMap<Integer, Integer> positionById;

  VideoNotifyListAdapter adapter;


  @Override
  public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_video_notify, container, false);
    ButterKnife.bind(this, view);

    initFields();
    setupViews();

    return view;
  }

  private void initFields() {
    // The cast requires the host activity to be a MainActivity.
    app = (MyApplication)getActivity().getApplicationContext();
    mainActivity = (MainActivity)getActivity();

    notifyItems = new ArrayList<>();
  }

  /**
   * Tapping the close icon and tapping the fragment's own background view both pop the back stack.
   */
  @OnClick(R.id.ivClose)
  public void onClose() {
    mainActivity.popFragmentBackStack();
  }

  @OnClick(R.id.vwFragment)
  void onViewClick() {
    mainActivity.popFragmentBackStack();
  }

  @OnClick(R.id.btDeleteAll)
  void onDeleteAll() {
    MessageDialog.createWithResources(getContext(),
        R.string.vnl_delete_all_title, R.string.vnl_delete_all_desc, R.string.str_yes, R.string.no, new View.OnClickListener() {
          @Override
          public void onClick (View v) {
            // Both confirm actions change the database first, then make the same change
            // to the local list without reloading.
            app.dbHelper.deleteAllVCalls();

            notifyItems.clear();
            adapter.notifyDataSetChanged();

            // Delete-all and read-all post OnlineEvent(true), while openNotification posts it with
            // false.
            EventBus.getDefault().post(new Events.OnlineEvent(true));
          }
        });
  }

  @OnClick(R.id.btReadAll)
  void onReadAll() {
    MessageDialog.createWithResources(getContext(),
        R.string.vnl_read_all_title, R.string.vnl_read_all_desc, R.string.str_yes, R.string.no, new View.OnClickListener() {
          @Override
          public void onClick (View v) {
            app.dbHelper.markAllVCallsRead();

            for (VCallItem vCallItem : notifyItems) {
              // Besides the status, each item's count is reset to 0, which openNotification does
              // not do.
              vCallItem.vcall.vcallStatus = VCall.VCallStatus.VCallStatus_Read;

              vCallItem.count = 0;
            }

            adapter.notifyDataSetChanged();

            EventBus.getDefault().post(new Events.OnlineEvent(true));
          }
        });
  }

  private void setupViews () {
    adapter = new VideoNotifyListAdapter(getActivity(), notifyItems, new View.OnClickListener() {
      @Override
      public void onClick (View v) {
        // The row's adapter position is read from the clicked view and used directly as an index
        // into notifyItems.
        int position = m_rvVideoNotify.getChildAdapterPosition(v);

        openNotification(position);
      }
    });

    m_rvVideoNotify.setAdapter(adapter);
    m_rvVideoNotify.addItemDecoration(new ListDividerDecoration(getContext(), LinearLayoutManager.VERTICAL));
    m_rvVideoNotify.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

    m_srLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // The list is cleared while it reloads; loadNotifications' reply fills it again.
        if (notifyItems != null) {
          notifyItems.clear();

          adapter.notifyDataSetChanged();
        }

        loadNotifications();
      }
    });

    // First load on creation; later loads come only from pull-to-refresh.
    loadNotifications();
  }

  private void loadNotifications () {
    // Items are read from the database on each load, so every load reflects the stored calls.
    final ArrayList<VCallItem> items = app.dbHelper.loadVCallList();
    positionById = new HashMap<>();

    // comma separated caller ids, starting with a placeholder 0
    String userIds = "0";
    // For callers 5 and 9 the string becomes "0,5,9"; with no stored calls it is just "0".
    for (int i = 0; i < items.size(); i++) {
      userIds += "," + items.get(i).vcall.caller.uid;
      positionById.put(items.get(i).vcall.caller.uid, i);
    }

    app.apiClient.getUserStatusList(getContext(), app.currentUser.uid,
        userIds, new ApiClient.ApiCallback() {
      @Override
      public void onSuccess(ApiClient.ApiResult result) {
        ApiClient.UserStatusResult statusResult = (ApiClient.UserStatusResult)result;

        for (int i = 0; i < statusResult.users.size(); i++) {
          // Each returned user is matched to its item through positionById; only online and busy
          // change, and online is true exactly when the server sends "Y".
          VCallItem item = items.get(positionById.get(statusResult.users.get(i).id));

          item.vcall.caller.online = statusResult.users.get(i).online.equals("Y");
          item.vcall.caller.busy = statusResult.users.get(i).busy;
        }

        // When getActivity() yields null the items are not added and the list stays as it was.
        // The reply replaces the list, so a refresh that overlaps an earlier load lists each once.
        if (getActivity() != null) {
          notifyItems.clear();
          notifyItems.addAll(items);
          adapter.notifyDataSetChanged();

          m_srLayout.setRefreshing(false);
        }
      }

      @Override
      public void onFailure(int errorCode, String message) {
        // Without the callers' status the calls are still listed, and the error is shown.
        if (getActivity() != null) {
          notifyItems.clear();
          notifyItems.addAll(items);
          adapter.notifyDataSetChanged();

          m_srLayout.setRefreshing(false);
          Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
      }
    }
    );

  }

  /**
   * The database call receives the caller, while locally only the clicked item's status is set to
   * read; position must be a valid index into notifyItems.
   */
  private void openNotification (int position) {
    // The item is marked read in the database and locally before the caller's profile opens.
    app.dbHelper.markVCallsReadByUser(notifyItems.get(position).vcall.caller);
    notifyItems.get(position).vcall.vcallStatus = VCall.VCallStatus.VCallStatus_Read;

    adapter.notifyDataSetChanged();

    UserProfileDialog.newInstance(getActivity(), notifyItems.get(position).vcall.caller)
        .show(getChildFragmentManager(), null);

    EventBus.getDefault().post(new Events.OnlineEvent(false));
  }
}
