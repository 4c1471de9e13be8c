/*
 * Runs the outgoing side of a video call: it asks the server for a chat room with the user passed
 * in the intent, then either opens the chat screen at once or rings the peer over XMPP and counts
 * seconds while waiting. The activity registers itself as the XMPP video listener, so the peer's
 * accept or reject arrives in onVideoAccept or onVideoReject. An accept only moves on when its
 * room ID matches the server's relationId. A timeout, a reject, back or cancel each try to cancel
 * the server request and close the screen, and onDestroy stops the timer and clears the listener.
 */
package com.ixlefen.meeting.activity;

import ad.jleaveon.v01.R;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.xmpp.VideoListener;
import com.ixlefen.meeting.model.Events;
import com.ixlefen.meeting.model.Relationship;
import com.ixlefen.meeting.model.User;

import org.greenrobot.eventbus.EventBus;

public class VideoCallSendActiviy extends BaseActivity implements VideoListener {
    MyApplication app;
    User userInfo;
    Relationship roomInfo;

    private ProgressBar loadingBar;
    private Button callButton;

    /**
     * Seconds since the peer was rung; it is reset to 0 when the ring is sent and advanced once
     * per timer tick.
     */
    private int elapsedSeconds = 0;

    private TextView timeText;

    /**
     * Each message reposts itself one second later, so the count runs until removeMessages(0) in
     * onVideoAccept or onDestroy. With rejectTime 10, the tick where elapsedSeconds is 16 (more
     * than 15) shows the toast, cancels and finishes without reposting. A rejectTime of 0 or less
     * turns the timeout off.
     */
    Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (app.currentUser.rejectTime > 0 && elapsedSeconds > app.currentUser.rejectTime + 5) {
                Toast.makeText(VideoCallSendActiviy.this, R.string.video_05, Toast.LENGTH_LONG).show();
                cancelCallRequest();
                finish();
                return;
            }

            // The value is shown before it is incremented, so the first tick shows 00.
            timeText.setText(String.format("%02d", elapsedSeconds));
            elapsedSeconds++;

            sendEmptyMessageDelayed(0, 1000);
        }
    };

    private void initData() {
        app = (MyApplication) getApplicationContext();

        userInfo = (User) getIntent().getSerializableExtra("user_info");
        // The listener is registered before requestCall runs, so no accept or reject is missed;
        // onDestroy unregisters it.
        app.xmppClient.setVideoListener(this);
    }

    private void initViews() {
        timeText = findViewById(R.id.tvTime);
        timeText.setText(String.format("%02d", elapsedSeconds));

        callButton = findViewById(R.id.btn_video_call);
        // The button is disabled and the spinner shown until the server answers; onBackPressed
        // refuses to leave while the spinner is visible.
        callButton.setEnabled(false);
        loadingBar = findViewById(R.id.pbLoading);
        loadingBar.setVisibility(View.VISIBLE);

        TextView desc = findViewById(R.id.tvDesc);
        // The limit shown here is the same rejectTime + 5 that the timer enforces.
        desc.setText(String.format(getString(R.string.video_04), app.currentUser.rejectTime + 5));
    }

    private void requestCall() {
        app.apiClient.requestVideoChat(VideoCallSendActiviy.this, app.currentUser.uid, app.currentUser.uid, userInfo.uid, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(int errorCode, String message) {
                callButton.setEnabled(true);
                loadingBar.setVisibility(View.GONE);
                Toast.makeText(VideoCallSendActiviy.this, message, Toast.LENGTH_LONG).show();
                finish();
                // Error code -4 for a sex 0 user also posts a DisconnectEvent after the screen is
                // closed.
                if (errorCode == -4) {
                    if (app.currentUser.sex == 0) {
                        EventBus.getDefault().post(new Events.DisconnectEvent());
                    }
                }
            }

            @Override
            public void onSuccess(ApiClient.ApiResult result) {
                ApiClient.VideoChatResult res = (ApiClient.VideoChatResult) result;
                // With relationType 0 nobody is rung from this screen. Sex 0 gets a rate message
                // and a disconnect. Sex 1 sends the request anyway and leaves. Any other sex value
                // just leaves.
                if (res.room.relationType == 0) {
                    if (app.currentUser.sex == 0) {
                        Toast.makeText(VideoCallSendActiviy.this, String.format(getString(R.string.video_06), Math.abs(app.currentUser.chatPointPerMinute) * 1), Toast.LENGTH_LONG).show();
                        finish();
                        EventBus.getDefault().post(new Events.DisconnectEvent());
                    } else if (app.currentUser.sex == 1) {
                        app.xmppClient.sendVideoRequest(userInfo, String.valueOf(res.room.relationId));
                        Toast.makeText(VideoCallSendActiviy.this, getString(R.string.video_16), Toast.LENGTH_LONG).show();
                        finish();
                    } else
                        finish();
                    return;
                }

                // From here the room is usable: the controls come back and roomInfo is set, which
                // both cancelCallRequest and onVideoAccept need.
                callButton.setEnabled(true);
                loadingBar.setVisibility(View.GONE);

                roomInfo = res.room;
                roomInfo.from = app.currentUser;
                roomInfo.to = userInfo;

                // A blocked room skips ringing and the timer and goes straight to the chat screen.
                if (roomInfo.blocked) {
                    Intent intent = new Intent(VideoCallSendActiviy.this, VideoChatActivity.class);
                    intent.putExtra("room_info", roomInfo);
                    startActivity(intent);
                    finish();
                } else {
                    // The peer is rung with relationId as the room ID, the count restarts from 0
                    // and a local message record is written for the peer.
                    app.xmppClient.sendVideoRequest(userInfo, String.valueOf(roomInfo.relationId));
                    elapsedSeconds = 0;
                    timerHandler.sendEmptyMessage(0);

                    app.dbHelper.saveUser(userInfo);
                    app.dbHelper.insertMessageRecord(userInfo, 0, true, getString(R.string.video_03), 0);
                }
            }
        });
    }

    private void cancelCallRequest() {
        // roomInfo stays null after a failed request or a relationType 0 result, so no server
        // cancel is sent then.
        if (roomInfo == null) return;

        app.apiClient.cancelVideoChat(VideoCallSendActiviy.this, app.currentUser.uid, roomInfo.relationId, null);
    }

    @Override
    public void onVideoAccept(User user, String roomID) {
        // inVideoCall is set by VideoChatActivity while a call runs, so an accept that arrives
        // during a call only closes this screen.
        if (app.xmppClient.inVideoCall) {
            finish();
            return;
        }
        if (roomInfo == null) return;

        // The compare ignores case; an accept for any other room is ignored and the timer keeps
        // running.
        if(0 != roomID.compareToIgnoreCase(String.valueOf(roomInfo.relationId)))
            return;

        // The timer is stopped so the timeout cannot fire after the chat screen has taken over.
        timerHandler.removeMessages(0);

        Intent intent = new Intent(this, VideoChatActivity.class);
        intent.putExtra("room_info", roomInfo);
        startActivity(intent);

        finish();
    }

    @Override
    public void onVideoReject(User user, String roomID) {
        Toast.makeText(this, R.string.video_05, Toast.LENGTH_LONG).show();
        cancelCallRequest();
        finish();
    }

    @Override
    public void onBackPressed() {
        // The spinner is visible while the room request is pending, and back is swallowed during
        // that time.
        if (loadingBar.getVisibility() == View.VISIBLE) {
            Toast.makeText(this, R.string.msg_please_wait, Toast.LENGTH_SHORT).show();
            return;
        }

        onCancel(null);
    }

    public void onCancel(View view) {
        MyApplication.lastCallCancelTime = System.currentTimeMillis();

        // The XMPP cancel goes out with an empty room ID even before a room exists; the server
        // cancel follows only if one does.
        app.xmppClient.sendVideoRequestCancel(userInfo, "");

        cancelCallRequest();

        findViewById(R.id.llBody).setVisibility(View.INVISIBLE);

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call_send);
        initData();
        initViews();

        // initData has to run before initViews, because initViews reads app.currentUser.
        requestCall();
    }

    @Override
    protected void onDestroy() {
        timerHandler.removeMessages(0);
        app.xmppClient.setVideoListener(null);
        super.onDestroy();
    }
}
