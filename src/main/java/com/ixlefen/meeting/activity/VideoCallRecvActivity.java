/*
 * Runs the incoming video-call screen. It reads the caller and room id from the intent, marks the
 * line busy, rings and vibrates, and shows the caller in one of two layouts chosen by the
 * isInRandom extra. Accepting checks camera and audio permissions, sends an accept through
 * xmppClient and the API, and on success opens VideoChatActivity and finishes. Refusing sends a
 * reject, while a timeout or a matching cancel broadcast just finishes. Unless the call was
 * accepted, onDestroy resets the busy line and inVideoCall; it always stops ringing and pending
 * timeouts.
 */
package com.ixlefen.meeting.activity;

import ad.jleaveon.v01.R;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.model.Events;
import com.ixlefen.meeting.model.Relationship;
import com.ixlefen.meeting.model.User;
import com.ixlefen.meeting.utils.StringUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class VideoCallRecvActivity extends Activity implements EasyPermissions.PermissionCallbacks {
    public static boolean isRunning = false;
    /**
     * All three must be granted before the call can start.
     */
    private static final String[] requiredPermissions = {Manifest.permission.CAMERA, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO};
    private MyApplication app = null;
    private final int requestCode = 1;
    User peerUser = null;
    String roomId = "";
    private boolean inRandomMode = false;
    /**
     * Set only when the accept API call succeeds. onDestroy uses it to decide whether to release
     * the busy line.
     */
    private boolean accepted = false;
    Relationship roomInfo;

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Re-enables accept, which the click disabled, so the user can try again.
        findViewById(R.id.btn_accept).setEnabled(true);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls the callbacks above and, on a full
        // grant, the annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @AfterPermissionGranted(requestCode)
    private void checkPermissions() {
        if (EasyPermissions.hasPermissions(this, requiredPermissions)) {
            if (VideoRandomActivity.running) {
                // register for the random video end event, then ask the random video to stop
                EventBus.getDefault().register(this);
                // The call itself starts later, from onRandomVideoFinished, which the registration
                // above makes reachable.
                EventBus.getDefault().post(new Events.ConnectEvent());
            } else
                startCall();
        } else {
            // Passes no rationale. The system dialog's result comes back through
            // onRequestPermissionsResult.
            EasyPermissions.requestPermissions(this, null, requestCode, requiredPermissions);
        }
    }

    private void showCallerInfo() {
        // Random mode uses its own popup id and colours the nickname by the caller's sex. The
        // normal layout shows the time-limit text and formats the nickname into a string.
        if (inRandomMode) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.video_recv_popup_ani_in_random);
            findViewById(R.id.fl_popup).startAnimation(animation);
            TextView textView = findViewById(R.id.txt_nickname);
            textView.setText(peerUser.nickname);
            textView.setTextColor(getResources().getColor(peerUser.sex == 0? R.color.male_color : R.color.female_color));
        } else {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.video_recv_popup_ani);
            findViewById(R.id.ll_popup).startAnimation(animation);
            TextView textView = findViewById(R.id.tvTimeLimit);
            // rejectTime is in seconds. The description is hidden when the current user's sex is 0.
            textView.setText(String.format(getString(R.string.video_02), app.currentUser.rejectTime));

            textView = findViewById(R.id.tvDesc);
            textView.setVisibility(app.currentUser.sex == 0? View.GONE : View.VISIBLE);

            textView = findViewById(R.id.txt_nickname);
            textView.setText(String.format(getString(R.string.video_01), peerUser.nickname));
        }
        ImageView iv_profile = findViewById(R.id.iv_profile_image);
        // Uses a default image based on the caller's sex when there is no profile image URL.
        if (StringUtils.isEmpty(peerUser.profileImage)) {
            iv_profile.setImageResource(peerUser.sex == 0 ? R.drawable.user_male : R.drawable.user_female);
        } else {
            ImageLoader.getInstance().displayImage(peerUser.profileImage, iv_profile);
        }

        Button btnAccept = findViewById(R.id.btn_accept);
        // A current user with sex 0 sees a different accept label.
        if (app.currentUser.sex == 0)
            btnAccept.setText(R.string.video_15);

        findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One accept per call: a second tap would accept it twice.
                view.setEnabled(false);
                checkPermissions();
            }
        });
        findViewById(R.id.btn_refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refuseCall();
            }
        });

        // Converts rejectTime from seconds to milliseconds, so 30 gives a 30000 ms auto-dismiss. A
        // value of 0 or less sets no timeout.
        if (app.currentUser.rejectTime > 0) {
            timeoutHandler.sendEmptyMessageDelayed(0, app.currentUser.rejectTime * 1000);
        }
    }

    private void startCall() {
        // Cancels the auto-dismiss first, so it cannot close the screen while the accept is in
        // flight.
        timeoutHandler.removeMessages(0);

        // If the accept message cannot be sent, the API is never called. The screen closes, and
        // onDestroy then clears busy because accepted is still false.
        if (!app.xmppClient.sendVideoAccept(peerUser, roomId)) {
            Toast.makeText(this, R.string.msg_xmpp_connect_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // roomId must parse as an int; a null or non-numeric value throws NumberFormatException
        // here.
        app.apiClient.acceptVideoChat(this, app.currentUser.uid, Integer.parseInt(roomId), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(ApiClient.ApiResult apiResult) {
                ApiClient.VideoChatResult result = (ApiClient.VideoChatResult)apiResult;
                roomInfo = result.room;
                // The room's from and to are filled in locally: the caller as from, the current
                // user as to.
                roomInfo.from = peerUser;
                roomInfo.to = app.currentUser;

                app.dbHelper.saveUser(peerUser);
                app.dbHelper.insertMessageRecord(peerUser, 0, false, getString(R.string.video_03), 0);

                // Set before finish, so onDestroy leaves the busy line and inVideoCall to the chat
                // screen.
                accepted = true;
                Intent intent = new Intent(VideoCallRecvActivity.this, VideoChatActivity.class);
                intent.putExtra("room_info", roomInfo);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                app.xmppClient.inVideoCall = false;
                // Status -4 for a user with sex 0 shows the per-minute rate, and
                // Events.DisconnectEvent is handed to the event bus after finishing.
                if (statusCode == -4 && app.currentUser.sex == 0) {
                    // Math.abs shows the rate as a positive number whatever sign it is stored
                    // with.
                    Toast.makeText(VideoCallRecvActivity.this, String.format(getString(R.string.video_06), Math.abs(app.currentUser.chatPointPerMinute)), Toast.LENGTH_LONG).show();
                    finish();
                    EventBus.getDefault().post(new Events.DisconnectEvent());
                    return;
                } else {
                    Toast.makeText(VideoCallRecvActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
    }
    private void refuseCall() {
        // onDestroy will also release the busy line, because accepted stays false.
        app.xmppClient.sendVideoReject(peerUser, "refuse");
        timeoutHandler.removeMessages(0);
        app.xmppClient.inVideoCall = false;
        finish();
    }

    @Override
    public void onBackPressed() { }

    private BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ixlefen.VideoRequestCanceled")) {
                // Only a cancel from the current caller closes the screen; a missing from_uid
                // reads as 0.
                if (intent.getIntExtra("from_uid", 0) == peerUser.uid) {
                    finish();
                }
            }
        }
    };

    MediaPlayer ringtonePlayer = null;
    Vibrator vibrator;
    /**
     * Repeats itself: each message vibrates for 1000 ms and schedules the next one in 1500 ms,
     * leaving a 500 ms gap. It continues until stopRinging removes the pending message.
     */
    private Handler vibrateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            vibrator.vibrate(1000);
            vibrateHandler.sendEmptyMessageDelayed(0, 1500);
        }
    };
    public void startRingtone() {
        try {
            // Releases the empty player created in onCreate before replacing it. Any exception in
            // this block is swallowed, and start still runs.
            ringtonePlayer.release();
            ringtonePlayer = MediaPlayer.create(this, R.raw.phonebell);
            ringtonePlayer.setLooping(true);
            ringtonePlayer.prepare();
        } catch (Exception ex) {
        }
        ringtonePlayer.start();
    }
    /**
     * Tolerates a null player and vibrator, releases the player and stops the repeating vibration.
     */
    public void stopRinging() {
        if (ringtonePlayer != null && ringtonePlayer.isPlaying())
            ringtonePlayer.stop();
        if (ringtonePlayer != null)
            ringtonePlayer.release();
        ringtonePlayer = null;
        if (vibrator != null)
            vibrator.cancel();
        vibrateHandler.removeMessages(0);
    }

    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Timeout path: no reject message is sent; the flag is reset and the screen closes.
            app.xmppClient.inVideoCall = false;
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Normal mode is used when the extra is absent.
        if (getIntent() != null && getIntent().getBooleanExtra("isInRandom", false))
            inRandomMode = true;
        setContentView(inRandomMode ? R.layout.activity_video_call_recv_in_random : R.layout.activity_video_call_recv);
        app = (MyApplication) getApplicationContext();

        accepted = false;
        //set busy
        app.apiClient.setLineBusy(VideoCallRecvActivity.this, app.currentUser.uid, 1, null);

        // Registered before peerUser is checked, so onDestroy has a receiver to unregister even
        // after the early finish below.
        IntentFilter filter = new IntentFilter("ixlefen.VideoRequestCanceled");
        registerReceiver(cancelReceiver, filter);
        app.xmppClient.inVideoCall = true;

        Window window = getWindow();
        // These flags let the call appear over the lock screen and turn the display on.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        Intent intent = getIntent();
        peerUser = (User)intent.getSerializableExtra("user");
        roomId = intent.getStringExtra("room_id");
        if (peerUser == null) {
            finish();
            return;
        }

        // An empty player, so startRingtone has one to release.
        ringtonePlayer = new MediaPlayer();
        vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        showCallerInfo();

        if (app.currentUser.sound)
            startRingtone();
        if (app.currentUser.vibration)
            vibrateHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onDestroy() {
        isRunning = false;
        if (inRandomMode)
            EventBus.getDefault().unregister(this);
        // An unaccepted call releases the busy line that onCreate set; an accepted one leaves it
        // to the chat screen.
        if (!accepted) {
            app.apiClient.setLineBusy(VideoCallRecvActivity.this, app.currentUser.uid, 0, null);
            app.xmppClient.inVideoCall = false;
        }
        unregisterReceiver(cancelReceiver);
        stopRinging();
        timeoutHandler.removeMessages(0);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRandomVideoFinished(Events.LogoutEvent event) {
        startCall();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }
}
