/*
 * Shows a dropdown action menu for a chat with one user, hosted by MessageItemActivity.
 * newInstance puts the user into the fragment arguments. onCreateView binds the views, fetches the
 * application, the host activity and that user, and then calls refreshButtons to label the friend
 * and block entries from the local database. Each action button passes its own view id to the
 * activity's onActionClick, so the activity decides what every action does. Tapping the vwFragment
 * area asks the activity to pop this fragment.
 */
package com.ixlefen.meeting.fragment;

import ad.jleaveon.v01.R;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.model.User;
import com.ixlefen.meeting.activity.MessageItemActivity;

public class MessageDropdownMenuFragment extends Fragment {
    MessageItemActivity activity;
    MyApplication app;
    User user;

    @BindView(R.id.btAddFriend)
    ImageButton m_btAddFriend;
    @BindView(R.id.btUserBlock)
    ImageButton m_btUserBlock;
    @BindView(R.id.llReport)
    LinearLayout m_llReport;
    @BindView(R.id.tvAddFriend)
    TextView m_tvAddFriend;
    @BindView(R.id.tvUserBlock)
    TextView m_tvUserBlock;

    /**
     * The user goes in the arguments, which a fragment re-created by the system gets back;
     * refreshButtons reads it when the view is created.
     */
    public static MessageDropdownMenuFragment newInstance(User user) {
        MessageDropdownMenuFragment fragment = new MessageDropdownMenuFragment();
        Bundle args = new Bundle();
        args.putSerializable("user", user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_dropdown_menu, container, false);
        ButterKnife.bind(this, view);
        // app and activity must be set before refreshButtons, which reaches the database through
        // app; the cast requires the host to be a MessageItemActivity.
        this.app = (MyApplication) getContext().getApplicationContext();
        this.activity = (MessageItemActivity) getActivity();
        // A fragment made with the plain constructor has no arguments, so getArguments returns
        // null and this line fails; newInstance must be used.
        this.user = (User) getArguments().getSerializable("user");
        refreshButtons();
        return view;
    }

    /**
     * All seven action handlers forward only the clicked view id, and the activity must recognise
     * these ids in onActionClick.
     */
    @OnClick(R.id.btReport)
    void onReportClick() {
        this.activity.onActionClick(R.id.btReport);
    }

    @OnClick(R.id.btSendPhoto)
    void onSendPhotoClick() {
        this.activity.onActionClick(R.id.btSendPhoto);
    }

    @OnClick(R.id.btAddFriend)
    void onAddFriend() {
        this.activity.onActionClick(R.id.btAddFriend);
    }

    @OnClick(R.id.btUserBlock)
    void onUserBlock() {
        this.activity.onActionClick(R.id.btUserBlock);
    }

    @OnClick(R.id.btMsgDelete)
    void onMsgDelete() {
        this.activity.onActionClick(R.id.btMsgDelete);
    }

    @OnClick(R.id.btMsgSend)
    void onMsgSend() {
        this.activity.onActionClick(R.id.btMsgSend);
    }

    @OnClick(R.id.btVideoCall)
    void onVideoCall() {
        this.activity.onActionClick(R.id.btVideoCall);
    }

    /**
     * Tapping the area around the menu closes it through the host rather than running an action.
     */
    @OnClick(R.id.vwFragment)
    void onViewClick() {
        this.activity.popFragment();
    }

    /**
     * Each label is chosen from the current database state, so each entry offers the opposite of
     * the present state. For example, a user who is already a friend gets the remove-friend text,
     * and a blocked user gets the unblock text. In this file it runs only from onCreateView, so
     * labels change only when the view is built again.
     */
    void refreshButtons() {
        TextView textView;
        int res;
        if (this.app.dbHelper.isFriend(this.user)) {
            textView = this.m_tvAddFriend;
            res = R.string.chat_menu_remove_friend;
        } else {
            textView = this.m_tvAddFriend;
            res = R.string.chat_menu_add_friend;
        }
        textView.setText(getString(res));
        if (this.app.dbHelper.isBlocked(this.user)) {
            textView = this.m_tvUserBlock;
            res = R.string.chat_menu_unblock;
        } else {
            textView = this.m_tvUserBlock;
            res = R.string.chat_menu_block;
        }
        textView.setText(getString(res));
        // The report row is hidden on every refresh, whatever the friend or block state.
        this.m_llReport.setVisibility(View.GONE);
    }
}
