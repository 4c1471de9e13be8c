/*
 * Runs one matched random video call on top of the base video chat screen and bills it through the
 * server. When ICE connects, setupGift tells the server the chat has started, starts the base
 * timer with the room's returned relationType, and shows the gift button. Gifts go out through the
 * API and XMPP and arrive through giftListener. The first disconnect, whether it comes from
 * leaving the app, a ConnectEvent or the base class, reports the call length once and then closes
 * the screen. The user's own nickname and uid drift across the video as a moving overlay.
 */
package com.ixlefen.meeting.activity;

import ad.jleaveon.v01.R;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ScreenUtils;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.dialog.GiftDialog;
import com.ixlefen.meeting.xmpp.GiftListener;
import com.ixlefen.meeting.model.Events;
import com.ixlefen.meeting.model.Relationship;
import com.ixlefen.meeting.model.User;

import java.util.Random;

import org.appspot.apprtc.VideoChatActivity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoRandomActivity extends VideoChatActivity {
    private Relationship roomInfo;
    private User partner;
    private TextView nicknameView, uidView;
    /**
     * Set on the first disconnect, so reportCallEnd runs at most once per screen.
     */
    private boolean sessionEnded;

    /**
     * Called when the partner's gift arrives: adds giftCash to the local cash, logs the gift in
     * the partner's message record and stops the base video timer.
     */
    GiftListener giftListener = new GiftListener() {
        @Override
        public void onGift(User fromUser, int giftType, int giftCash) {
            app.currentUser.cash += giftCash;
            showGiftReceivedAni();
            Toast.makeText(VideoRandomActivity.this, R.string.gift_08, Toast.LENGTH_LONG).show();
            app.dbHelper.saveUser(partner);
            app.dbHelper.insertMessageRecord(partner, 0, false, getString(R.string.gift_09), 0);
            stopVideoTimer();
        }
    };

    private void setupGift() {
        // A server failure closes the screen. On success, the returned relationType starts the
        // timer and later caps the reported duration in reportCallEnd.
        app.apiClient.randomStartVideoChat(VideoRandomActivity.this, app.currentUser.uid, roomInfo.relationId, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(int status, String msg) {
                Toast.makeText(VideoRandomActivity.this, msg, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onSuccess(ApiClient.ApiResult result) {
                ApiClient.VideoChatResult res = (ApiClient.VideoChatResult) result;
                roomInfo.relationType = res.room.relationType;
                startVideoTimer(roomInfo.relationType);
            }
        });

        llGift.setVisibility(View.VISIBLE);
        setGiftMaxCount(tvGiftInfo);

        ivGiftIcon.setVisibility(View.VISIBLE);
        ivGiftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming the dialog calls sendGift, which makes its own time and balance
                // checks.
                GiftDialog.createWithResources(VideoRandomActivity.this, R.string.gift_01, R.string.gift_02, R.string.gift_03, R.string.gift_04, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendGift();
                    }
                });
            }
        });
    }

    private void reportCallEnd() {
        // Stays -1, with now at 0, when startTime is not positive.
        int durSeconds = -1;
        long now = 0;

        if (startTime > 0) {
            now = System.currentTimeMillis();
            durSeconds = (int) ((now - startTime) / 1000);
        }
        // Example: 95,500 ms since startTime gives 95 s; with relationType 60, the value sent is
        // capped to 60.
        if (roomInfo.relationType > 0 && durSeconds > roomInfo.relationType) {
            durSeconds = roomInfo.relationType;
        }
        app.apiClient.randomLeaveRoom(this, app.currentUser.uid, roomInfo.relationId, durSeconds, startTime, now, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(int status, String msg) {
                finish();
                running = false;
            }

            // The server totals replace the local point and cash. running is cleared on both
            // outcomes, after finish.
            @Override
            public void onSuccess(ApiClient.ApiResult result) {
                ApiClient.PointResult res = (ApiClient.PointResult) result;
                app.currentUser.point = res.point;
                app.currentUser.cash = res.cash;
                EventBus.getDefault().post(new Events.LogoutEvent());
                finish();
                running = false;
            }
        });
    }

    /**
     * The number of gifts the current points can pay for is point / |chatPointPerMinute| / 5,
     * rounded down. Example: point 1000 and chatPointPerMinute -20 give 1000 / 20 / 5 = 10.
     */
    private int getMaxGiftCount() {
        int giftCash = 5;

        double cnt = app.currentUser.point / Math.abs(app.currentUser.chatPointPerMinute) / giftCash;
        return (int) Math.floor(cnt);
    }

    public void sendGift() {
        // Gifts are blocked until freeTime seconds have passed since startTime; for example, 30
        // needs 30000 ms.
        if (System.currentTimeMillis() - startTime < app.currentUser.freeTime * 1000) {
            Toast.makeText(this, String.format(getString(R.string.gift_06), app.currentUser.freeTime), Toast.LENGTH_SHORT).show();
            return;
        }
        int maxGiftCount = getMaxGiftCount();
        if (maxGiftCount == 0) {
            Toast.makeText(this, R.string.gift_05, Toast.LENGTH_SHORT).show();
            return;
        }
        final int giftType = 5;

        app.apiClient.sendGiftRandom(this, app.currentUser.uid, app.currentUser.uid, partner.uid, roomInfo.relationId, giftType, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(int status, String msg) {
                Toast.makeText(VideoRandomActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ApiClient.ApiResult result) {
                ApiClient.GiftResult res = (ApiClient.GiftResult) result;
                app.currentUser.point = res.point;
                app.currentUser.cash = res.cash;
                // Every gift is type 5. The XMPP payload joins the type and the server's giftCash
                // with '#', so giftCash 100 gives "5#100".
                app.xmppClient.sendGift(partner, String.valueOf(giftType)+"#"+String.valueOf(res.giftCash));
                Toast.makeText(VideoRandomActivity.this, R.string.gift_09, Toast.LENGTH_LONG).show();
                app.dbHelper.saveUser(partner);
                app.dbHelper.insertMessageRecord(partner, 0, true, getString(R.string.gift_09), 0);
                // The max count is recomputed from the point balance the server just returned.
                setGiftMaxCount(tvGiftInfo);
                showGiftSentAni();
                EventBus.getDefault().post(new Events.ErrorEvent(res.point));
            }
        });
    }

    @Override
    protected void setGiftMaxCount(TextView tvGiftInfo) {
        tvGiftInfo.setText(String.format("MAX: %d개", getMaxGiftCount()));
    }

    /**
     * Moves v from the right edge to x 0 at the height kept in its Integer tag, then hands it to
     * floatToRight, so the two methods loop until the view goes away. Each 3000 ms pass adds 300
     * px to the tag, wrapping to 0 once the next offset would pass the screen height. With a
     * height of 1920, the offsets run 0, 300, ..., 1800, then 0. The tag must hold an Integer
     * before the first call.
     */
    void floatFromRight(final View v) {
        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();
        final int offsetY = (Integer) v.getTag();

        ViewAnimator.animate(v).translationX(screenWidth, 0).translationY(offsetY).duration(3000).onStop(new AnimationListener.Stop() {
            @Override
            public void onStop() {
                v.setTag(offsetY + 300);
                if (offsetY + 300 > screenHeight) {
                    v.setTag(0);
                }
                floatToRight(v, 0);
            }
        }).start();
    }

    /**
     * The same pass in the other direction, from x 0 to the right edge, starting after delay ms;
     * it then hands the view back to floatFromRight.
     */
    void floatToRight(final View v, int delay) {
        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();
        final int offsetY = (Integer) v.getTag();

        ViewAnimator.animate(v).translationX(0, screenWidth).translationY(offsetY).duration(3000).startDelay(delay).onStop(new AnimationListener.Stop() {
            @Override
            public void onStop() {
                v.setTag(offsetY + 300);
                if (offsetY + 300 > screenHeight) {
                    v.setTag(0);
                }
                floatFromRight(v);
            }
        }).start();
    }

    @Override
    protected void disconnect() {
        super.disconnect();
        // The base disconnect runs on every call; the server report runs only on the first.
        if (!sessionEnded) {
            sessionEnded = true;
            reportCallEnd();
        }
    }

    MyApplication app;
    /**
     * Public and static, so other classes can read it. It is set in onCreate and cleared on
     * destroy or when the leave report returns.
     */
    public static boolean running;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        running = true;
        // Room info comes from the "room_info" extra. Its nickname and memo go to setRoomUrl
        // before the base onCreate runs.
        roomInfo = (Relationship) getIntent().getSerializableExtra("room_info");
        setRoomUrl(roomInfo.nickname, roomInfo.memo);
        super.onCreate(savedInstanceState);
        app = (MyApplication) getApplicationContext();

        sessionEnded = false;
        TextView inviterView = findViewById(R.id.tvDesc);

        // The partner is whichever side of the room is not the current user.
        partner = roomInfo.from.uid == app.currentUser.uid ? roomInfo.to : roomInfo.from;

        SpannableStringBuilder spanText = new SpannableStringBuilder();

        SpannableString nickTitle = new SpannableString(" " + partner.nickname);
        // The nickname uses the male color when sex is 0 and the female color otherwise. The age
        // and distance parts are white, and each part starts with a space.
        nickTitle.setSpan(partner.sex == 0 ? new ForegroundColorSpan(getResources().getColor(R.color.male_color)) : new ForegroundColorSpan(getResources().getColor(R.color.female_color)), 0, nickTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString sexTitle = new SpannableString(" " + partner.getSexAndAgeText(this));
        sexTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.White)), 0, sexTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString distance = new SpannableString(" " + app.currentUser.distanceText(partner));
        distance.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.White)), 0, distance.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanText.append(nickTitle).append(sexTitle).append(distance);
        inviterView.setText(spanText);

        nicknameView = findViewById(R.id.tvNickname);
        uidView = findViewById(R.id.tvUid);
        nicknameView.setText(app.currentUser.nickname);
        uidView.setText(String.valueOf(app.currentUser.uid));
        nicknameView.setTag(0);
        uidView.setTag(0);
        floatToRight(nicknameView, 0);
        // The uid label starts after a random delay of 0 to 9999 ms, so the two labels drift out
        // of step.
        floatToRight(uidView, new Random().nextInt(10000));

        View lawAttention = findViewById(R.id.tvLawAttention);
        // Shown only when the server_lang string equals "korean", ignoring case.
        lawAttention.setVisibility(getString(R.string.server_lang).equalsIgnoreCase("korean") ? View.VISIBLE : View.GONE);
        // A random call has no report (reportUser is the base's empty one), so its button is not shown.
        findViewById(R.id.btReportUser).setVisibility(View.GONE);

        // Both registrations are undone in onDestroy.
        app.xmppClient.setGiftListener(giftListener);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onUserLeaveHint() {
        app = (MyApplication) getApplicationContext();
        // Leaving the app ends the call unless VideoCallRecvActivity reports that it is running.
        if (!VideoCallRecvActivity.isRunning) {
            disconnect();
        }
        super.onUserLeaveHint();
    }

    @Override
    protected void onDestroy() {
        running = false;
        EventBus.getDefault().unregister(this);
        app.xmppClient.setGiftListener(null);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewDirectVideoStarted(Events.ConnectEvent event) {
        // Ends this call through disconnect, so the leave report is still sent.
        disconnect();
    }

    @Override
    public void onIceConnected() {
        super.onIceConnected();

        // setupGift changes views, so it is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupGift();
            }
        });
    }
}
