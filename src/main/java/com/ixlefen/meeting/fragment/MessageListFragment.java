/*
 * Shows the list of chat partners and keeps it current. reloadList refills the rows from the
 * database, redraws them, and then calls refreshUserStatus. That method sends every row's sender
 * id to the server and writes the returned online, busy and video-alarm flags back into the rows.
 * A reload is triggered by xmpp message and delete callbacks, by MessageEvent posts on EventBus,
 * by onResume and by onActivityResult. The read-all and delete-all confirmations change the
 * database and then post a MessageEvent themselves. Tapping a row marks that sender's messages
 * read and opens MessageItemActivity for that sender.
 */
package com.ixlefen.meeting.fragment;

import ad.jleaveon.v01.R;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.model.Events;
import com.ixlefen.meeting.model.MessageItem;
import com.ixlefen.meeting.model.User;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.activity.MessageItemActivity;
import com.ixlefen.meeting.adapter.MessageListAdapter;
import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.dialog.MessageDialog;
import com.ixlefen.meeting.xmpp.DeleteMessageListener;
import com.ixlefen.meeting.xmpp.MessageListener;
import com.ixlefen.meeting.view.ListDividerDecoration;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Conversation list, rebuilt from the database on every message event and then updated with
 * online state from the server.
 */
public class MessageListFragment extends Fragment implements DeleteMessageListener, MessageListener {
    private MyApplication app;
    private ArrayList<MessageItem> items = new ArrayList<>();
    private MessageListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Maps a sender uid to its index in items and is rebuilt by each refreshUserStatus call. If
     * two rows share a uid, put keeps the later index.
     */
    private HashMap<Integer, Integer> positionMap;
    private MainActivity mainActivity;
    /**
     * The count is zeroed in memory and redrawn before the chat opens, so the badge disappears
     * without waiting for a reload.
     */
    private MessageListAdapter.OnItemClickListener itemClickListener = new MessageListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(MessageItem item) {
            MessageListFragment.this.app.dbHelper.markMessagesReadByUser(item.message.sender);
            item.count = 0;
            MessageListFragment.this.adapter.notifyDataSetChanged();
            Intent intent = new Intent(MessageListFragment.this.mainActivity, MessageItemActivity.class);
            intent.putExtra("user_info", item.message.sender);
            MessageListFragment.this.startActivity(intent);
        }
    };
    /**
     * Holds the client of the latest status request, which is used both to cancel it and to
     * recognise its reply.
     */
    private com.loopj.android.http.AsyncHttpClient pendingCall;

    @OnClick(R.id.btDeleteAll)
    void onDeleteAll() {
        // Confirming deletes every stored message and posts a MessageEvent, and onMsgBoxUpdated
        // then reloads the now empty list.
        MessageDialog.createWithResources(getContext(), R.string.message_list_delete_all_title, R.string.message_list_delete_all_desc, R.string.common_confirm_yes, R.string.common_confirm_no, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageListFragment.this.app.dbHelper.deleteAllMessages();
                EventBus.getDefault().post(new Events.MessageEvent());
            }
        });
    }

    @OnClick(R.id.btReadAll)
    void onReadAll() {
        MessageDialog.createWithResources(getContext(), R.string.message_list_read_all_title, R.string.message_list_read_all_desc, R.string.common_confirm_yes, R.string.common_confirm_no, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageListFragment.this.app.dbHelper.markAllMessagesRead();
                EventBus.getDefault().post(new Events.MessageEvent());
            }
        });
    }

    /**
     * The message callbacks ignore their user and text and reload the whole list from the
     * database.
     */
    @Override
    public void onTextMessage(final User user, final String message) {
        reloadList();
    }

    @Override
    public void onImageMessage(final User user, final String message) {
        reloadList();
    }

    @Override
    public void onEmoticonMessage(User user, String message) {
        reloadList();
    }

    @Override
    public void onDeleteMessage(final User user, final String message) {
        reloadList();
    }

    /**
     * Runs on the main thread because it touches the adapter, even when the event was posted from
     * another thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgBoxUpdated(Events.MessageEvent event) {
        reloadList();
    }

    // Asks the server for the online state of every user in the list and updates the rows
    private void refreshUserStatus() {
        // The list starts with "0", so it is never empty and each uid follows a comma. For
        // example, rows from uids 12 and 7 give "0,12,7".
        String uids = "0";
        this.positionMap = new HashMap<>();
        for (int i = 0; i < this.items.size(); i++) {
            uids = uids + "," + this.items.get(i).message.sender.uid;
            this.positionMap.put(this.items.get(i).message.sender.uid, i);
        }
        // The previous status request is cancelled before a new one starts, so frequent reloads do
        // not pile up requests.
        if (this.pendingCall != null) {
            this.pendingCall.cancelAllRequests(true);
        }
        this.pendingCall = this.app.apiClient.getUserStatusList(getContext(), this.app.currentUser.uid, uids, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(int code, String message) {
            }

            @Override
            public void onSuccess(ApiClient.ApiResult response) {
                // A reply is used only if its request is still the one in pendingCall, so an older
                // reply that arrives after a newer reload is dropped.
                if (response.request == MessageListFragment.this.pendingCall) {
                    ApiClient.UserStatusResult result = (ApiClient.UserStatusResult) response;
                    for (int i = 0; i < result.users.size(); i++) {
                        // The server's user id is turned back into a row index through
                        // positionMap, which was built from the same items.
                        MessageItem messageItem = MessageListFragment.this.items.get(MessageListFragment.this.positionMap.get(result.users.get(i).id));
                        if (messageItem != null) {
                            // The text flags arrive as "Y" or another value, and only "Y" counts
                            // as true for online and for the video alarm (enabled).
                            messageItem.message.sender.online = result.users.get(i).online.equals("Y");
                            messageItem.message.sender.busy = result.users.get(i).busy;
                            messageItem.message.sender.enabled = result.users.get(i).alarmVideo.equals("Y");
                        }
                    }
                    // The redraw is skipped once the fragment has no activity.
                    if (MessageListFragment.this.getActivity() != null) {
                        MessageListFragment.this.adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void setupRecyclerView(View view) {
        this.recyclerView = view.findViewById(R.id.rvMsgList);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.addItemDecoration(new ListDividerDecoration(getContext(), LinearLayoutManager.VERTICAL));
        this.adapter = new MessageListAdapter(this.items, this.itemClickListener);
        this.recyclerView.setAdapter(this.adapter);
    }

    /**
     * The list object is refilled in place, and the adapter holds that same object, so
     * notifyDataSetChanged is enough to show the new rows.
     */
    private void reloadList() {
        this.items.clear();
        this.items.addAll(this.app.dbHelper.loadChatList(true));
        this.adapter.notifyDataSetChanged();
        refreshUserStatus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_list, container, false);
        Toolbar actionBar = view.findViewById(R.id.toolbar);
        // The host must be MainActivity, because this cast and setupActionBar depend on it.
        this.mainActivity = (MainActivity) getActivity();
        this.mainActivity.setupActionBar(actionBar, false);
        this.app = (MyApplication) this.mainActivity.getApplicationContext();
        // The EventBus registration and the xmpp listeners are removed again in onDestroy(); both
        // must stay paired or the fragment keeps receiving events.
        EventBus.getDefault().register(this);
        ButterKnife.bind(this, view);
        setupRecyclerView(view);
        registerListeners();
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        unregisterListeners();
        super.onDestroy();
    }

    /**
     * Reloading on resume shows read-state and message changes made while another screen was in
     * front.
     */
    @Override
    public void onResume() {
        super.onResume();
        reloadList();
    }

    public void registerListeners() {
        this.app.xmppClient.addMessageListener(this);
        this.app.xmppClient.addDeleteListener(this);
    }

    /**
     * Reloads for any request and result code, including a cancelled result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        reloadList();
    }

    public void unregisterListeners() {
        this.app.xmppClient.removeMessageListener(this);
        this.app.xmppClient.removeDeleteListener(this);
    }
}
