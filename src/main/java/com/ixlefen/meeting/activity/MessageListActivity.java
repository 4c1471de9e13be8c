/*
 * Shows the user's chat conversations as a RecyclerView, filled from
 * app.dbHelper.loadChatList(true). One ArrayList, messages, is shared with MessageListAdapter and
 * is only refilled in place, so every refresh goes through reloadMessages and a full
 * notifyDataSetChanged. onCreate registers the activity with app.xmppClient and with the default
 * EventBus, and onDestroy removes both. Each of the three options-menu actions first shows a
 * MessageDialog, and the database change and reload run only from that dialog's confirm listener.
 */
package com.ixlefen.meeting.activity;

import ad.jleaveon.v01.R;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.adapter.MessageListAdapter;
import com.ixlefen.meeting.dialog.MessageDialog;
import com.ixlefen.meeting.xmpp.DeleteMessageListener;
import com.ixlefen.meeting.xmpp.MessageListener;
import com.ixlefen.meeting.model.Events;
import com.ixlefen.meeting.model.MessageItem;
import com.ixlefen.meeting.model.User;
import com.ixlefen.meeting.view.ListDividerDecoration;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen listing conversations. It rebuilds its list from app.dbHelper whenever a text, image,
 * emoticon or delete callback fires, a MessageEvent is posted, the screen resumes, or a result
 * comes back.
 */
public class MessageListActivity extends BaseActivity implements DeleteMessageListener, MessageListener {

    /**
     * Set in onCreate from the application context. It supplies dbHelper and xmppClient, so no
     * callback may run before onCreate assigns it.
     */
    private MyApplication app;

    /**
     * The same instance is handed to the adapter in initRecyclerView. It must not be reassigned
     * later, or the adapter would keep drawing the old list.
     */
    private ArrayList<MessageItem> messages;
    private RecyclerView recyclerView;
    private MessageListAdapter adapter;

    /**
     * The database marks the user read and the local count is zeroed before the chat opens, so
     * the row already shows 0 here before onResume reloads the real data.
     */
    private MessageListAdapter.OnItemClickListener itemClickListener = new MessageListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(MessageItem item) {
            app.dbHelper.markMessagesReadByUser(item.message.sender);
            item.count = 0;
            adapter.notifyDataSetChanged();

            Intent i = new Intent(MessageListActivity.this, MessageItemActivity.class);
            i.putExtra("user_info", item.message.sender);
            startActivity(i);
        }
    };

    /**
     * Builds messages and adapter. onCreate calls this before registerListeners and
     * EventBus.register because every callback ends in reloadMessages, which dereferences both.
     */
    private void initRecyclerView() {
        messages = new ArrayList<>();
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new ListDividerDecoration(this, LinearLayoutManager.VERTICAL));

        adapter = new MessageListAdapter(messages, itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Clears the list, then refills it from the database. An empty chat list leaves zero rows. Any
     * unread counts changed locally in itemClickListener are replaced by what loadChatList
     * returns.
     */
    private void reloadMessages() {
        this.messages.clear();
        this.messages.addAll(app.dbHelper.loadChatList(true));
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Pairs with unregisterListeners in onDestroy, so the client drops this activity when it is
     * destroyed.
     */
    public void registerListeners() {
        app.xmppClient.addMessageListener(this);
        app.xmppClient.addDeleteListener(this);
    }

    public void unregisterListeners() {
        app.xmppClient.removeMessageListener(this);
        app.xmppClient.removeDeleteListener(this);
    }

    /**
     * The sender and payload are ignored. The database is treated as the single source for rows,
     * so each of the four xmpp callbacks just reloads.
     */
    @Override
    public void onTextMessage(User from, String content) {
        reloadMessages();
    }

    @Override
    public void onImageMessage(User from, String url) {
        reloadMessages();
    }

    @Override
    public void onEmoticonMessage(User from, String emoticon) {
        reloadMessages();
    }

    @Override
    public void onDeleteMessage(User from, String content) {
        reloadMessages();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_message_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.app = (MyApplication) this.getApplicationContext();

        initCommon();
        initRecyclerView();
        registerListeners();

        // EventBus requires at least one @Subscribe method on a registered object; onMsgBoxUpdated
        // provides it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no xmpp or EventBus callback reaches the adapter
        // after teardown.
        unregisterListeners();

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the adapter can be updated
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgBoxUpdated(Events.MessageEvent event) {
        reloadMessages();
    }

    /**
     * MessageItemActivity is started with plain startActivity, so returning from a chat is picked
     * up here rather than in onActivityResult.
     */
    @Override
    protected void onResume() {
        super.onResume();
        reloadMessages();
    }

    /**
     * requestCode, resultCode and data are not inspected; any result triggers a full reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        reloadMessages();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_message_list, menu);
        return true;
    }

    /**
     * Each recognised item sets a title, a description and a confirm action; any other id returns
     * early to super. For example, action_delete_all pairs the delete_all strings with
     * deleteAllMessages followed by reloadMessages.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int titleId;
        int messageId;
        View.OnClickListener listener;
        int id = item.getItemId();

        if (id == R.id.action_read_all) {
            titleId = R.string.message_list_read_all_title;
            messageId = R.string.message_list_read_all_desc;
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    app.dbHelper.markAllMessagesRead();
                    reloadMessages();
                }
            };
        } else if (id == R.id.action_delete_all) {
            titleId = R.string.message_list_delete_all_title;
            messageId = R.string.message_list_delete_all_desc;
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    app.dbHelper.deleteAllMessages();
                    reloadMessages();
                }
            };
        } else if (id == R.id.action_unfriend_all) {
            titleId = R.string.message_list_unfriend_all_title;
            messageId = R.string.message_list_unfriend_all_desc;
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    app.dbHelper.deleteAllFriends();
                    reloadMessages();
                }
            };
        } else {
            return super.onOptionsItemSelected(item);
        }

        // The yes/no labels are shared by all three actions. Only the listener built above differs
        // between them.
        MessageDialog.createWithResources(this, titleId, messageId, R.string.common_confirm_yes, R.string.common_confirm_no, listener);
        return true;
    }

    /**
     * Makes the toolbar up arrow behave exactly like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
