/*
 * Extends the apprtc video chat screen with server billing, gifts, user reports and a moving
 * nickname and uid overlay. The room info from the intent sets the room URL before the base
 * onCreate runs. When ICE connects, initGiftView reports the start to the server and starts the
 * call timer with the granted seconds held in relationType; sex 0 users get a gift button and sex
 * 1 users see their coin balance. Gifts from the peer arrive through the XMPP gift listener.
 * disconnect reports the end only once, and the server's returned balances replace the local ones.
 * inVideoCall stays true from onCreate until onDestroy.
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
import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.dialog.GiftDialog;
import com.ixlefen.meeting.dialog.MessageDialog;
import com.ixlefen.meeting.xmpp.GiftListener;
import com.ixlefen.meeting.model.Events;
import com.ixlefen.meeting.model.Relationship;
import com.ixlefen.meeting.model.User;
import com.ixlefen.meeting.utils.CommonUtils;
import com.ixlefen.meeting.utils.ScreenshotUtils;
import com.ixlefen.meeting.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class VideoChatActivity extends org.appspot.apprtc.VideoChatActivity {
    private Relationship roomInfo;
    private User peerInfo;

    MyApplication app;
    /**
     * Set on the first disconnect so that sendCallEnd runs only once, however many times
     * disconnect is called.
     */
    private boolean callEnded;

    private void initGiftView() {
        // The timer uses the relationType returned by the server, which replaces the intent's
        // value; a failure closes the screen.
        app.apiClient.startVideoChat(VideoChatActivity.this, app.currentUser.uid, roomInfo.relationId, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(int errorCode, String message) {
                Toast.makeText(VideoChatActivity.this, message, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onSuccess(ApiClient.ApiResult result) {
                ApiClient.VideoChatResult res = (ApiClient.VideoChatResult) result;
                roomInfo.relationType = res.room.relationType;
                startVideoTimer(roomInfo.relationType);
            }
        });

        // The gift row is shown for everyone; what it holds depends on sex.
        llGift.setVisibility(View.VISIBLE);
        if (app.currentUser.sex == 0) {
            setGiftMaxCount(tvGiftInfo);
            ivGiftIcon.setVisibility(View.VISIBLE);
            ivGiftIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GiftDialog.createWithResources(VideoChatActivity.this, R.string.gift_01, R.string.gift_02, R.string.gift_03, R.string.gift_04, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sendGift();
                        }
                    });
                }
            });
        } else {
            updateCoinText(tvGiftInfo);
        }
    }

    private void sendCallEnd() {
        // When startTime is not positive, elapsed -1 and end 0 are reported. For example, 125500
        // ms after the start gives 125 s, and with relationType 120 the clamp below reports 120.
        int elapsed = -1;
        long end = 0;
        if (startTime > 0) {
            end = System.currentTimeMillis();
            elapsed = (int) ((end - startTime)/1000);
        }
        // Never report more than the granted call duration
        if(elapsed > 0 && roomInfo.relationType > 0 && elapsed > roomInfo.relationType)
            elapsed = roomInfo.relationType;
        app.apiClient.endVideoChat(VideoChatActivity.this, app.currentUser.uid, roomInfo.relationId, elapsed, startTime, end, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(int errorCode, String message) {
                finish();
            }

            @Override
            public void onSuccess(ApiClient.ApiResult result) {
                ApiClient.PointResult res = (ApiClient.PointResult) result;
                // With cash going from 100 to 160 the toast shows 60; the local balances are then
                // replaced and the new points are posted in an ErrorEvent.
                if (app.currentUser.cash != res.cash) {
                    Toast.makeText(VideoChatActivity.this, String.format(getString(R.string.video_12), res.cash - app.currentUser.cash), Toast.LENGTH_LONG).show();
                }
                app.currentUser.point = res.point;
                app.currentUser.cash = res.cash;
                EventBus.getDefault().post(new Events.ErrorEvent(res.point));

                finish();
            }
        });
    }

    // Affordable minutes left after the current one, counted in gifts of five
    private int getMaxGiftCount() {
        // Example: 500 points at rate 10 with 150 s elapsed gives ceil(2.5) = 3, plus 1 = 4, so
        // 500 - 40 = 460, 460 / 10 = 46 and 46 / 5 = 9. Too few points give 0 or less, which
        // sendGift refuses.
        int remainingPoint = app.currentUser.point;
        int rate = Math.abs(app.currentUser.chatPointPerMinute);
        int usedMinutes = (int) Math.ceil((System.currentTimeMillis() - startTime) / 1000 / 60.0f);
        usedMinutes += 1;
        int affordableMinutes = remainingPoint - usedMinutes * rate;
        affordableMinutes = affordableMinutes / rate;
        return affordableMinutes/5;
    }

    GiftListener giftListener = new GiftListener() {
        @Override
        public void onGift(User from, int giftID, int cash) {
            // The cash is added locally, but updateCoinText only renders it for sex 1.
            app.currentUser.cash += cash;
            updateCoinText(tvGiftInfo);
            showGiftReceivedAni();

            Toast.makeText(VideoChatActivity.this, R.string.gift_08, Toast.LENGTH_LONG).show();
            app.dbHelper.saveUser(peerInfo);
            app.dbHelper.insertMessageRecord(peerInfo, 0, false, getString(R.string.gift_09), 0);
        }
    };

    public void sendGift() {
        if (app.currentUser.sex == 1) {
            Toast.makeText(this, R.string.gift_07, Toast.LENGTH_SHORT).show();
            return;
        }

        // Gifts are refused until freeTime seconds have passed since the call started.
        if (System.currentTimeMillis() - startTime < app.currentUser.freeTime * 1000) {
            Toast.makeText(this, String.format(getString(R.string.gift_06), app.currentUser.freeTime), Toast.LENGTH_SHORT).show();
            return;
        }

        if (getMaxGiftCount() <= 0) {
            Toast.makeText(this, R.string.gift_05, Toast.LENGTH_SHORT).show();
            return;
        }

        // Always sends 5; on success the server balances replace the local ones and the peer is
        // told "5#giftCash" over XMPP.
        app.apiClient.sendGift(VideoChatActivity.this, app.currentUser.uid, app.currentUser.uid, peerInfo.uid, roomInfo.relationId, 5, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(int errorCode, String message) {
                Toast.makeText(VideoChatActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ApiClient.ApiResult result) {
                ApiClient.GiftResult res = (ApiClient.GiftResult) result;
                app.currentUser.point = res.point;
                app.currentUser.cash = res.cash;

                app.xmppClient.sendGift(peerInfo, String.valueOf(5) + "#" + String.valueOf(res.giftCash));
                Toast.makeText(VideoChatActivity.this, R.string.gift_09, Toast.LENGTH_LONG).show();
                app.dbHelper.saveUser(peerInfo);
                app.dbHelper.insertMessageRecord(peerInfo, 0, true, getString(R.string.gift_09), 0);

                setGiftMaxCount(tvGiftInfo);

                // From the new points: 460 at rate 10 gives floor(46.0) = 46, times 60 = 2760 s.
                // This is stored in relationType, so the clamp in sendCallEnd uses it, and the
                // timer restarts with it.
                int remainingSeconds = (int) Math.floor((float)(app.currentUser.point) / Math.abs(app.currentUser.chatPointPerMinute)) * 60;
                roomInfo.relationType = remainingSeconds;
                stopVideoTimer();
                startVideoTimer(remainingSeconds);

                showGiftSentAni();
            }
        });
    }

    @Override
    protected void disconnect() {
        super.disconnect();

        if (!callEnded) {
            callEnded = true;
            sendCallEnd();
        }
    }

    private TextView nicknameView, uidView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setRoomUrl takes the room's nickname and memo and is called before super.onCreate.
        roomInfo = (Relationship) getIntent().getSerializableExtra("room_info");
        setRoomUrl(roomInfo.nickname, roomInfo.memo);
        super.onCreate(savedInstanceState);

        app = (MyApplication) getApplicationContext();
        // VideoCallSendActiviy.onVideoAccept reads this flag, so it must stay true only while this
        // screen exists.
        app.xmppClient.inVideoCall = true;
        callEnded = false;

        TextView desc = findViewById(R.id.tvDesc);

        // The peer is whichever side of the room does not have the current user's uid.
        peerInfo = roomInfo.from.uid == app.currentUser.uid ? roomInfo.to : roomInfo.from;

        SpannableStringBuilder builder = new SpannableStringBuilder();
        Spannable sNickname = new SpannableString(" " + peerInfo.nickname);
        // The nickname gets male_color for peer sex 0 and female_color otherwise; the sex, age and
        // distance parts are white.
        if (peerInfo.sex == 0) sNickname.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.male_color)), 0, sNickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        else sNickname.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.female_color)), 0, sNickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Spannable sSexAge = new SpannableString(" " + peerInfo.getSexAndAgeText(this));
        sSexAge.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.White)), 0, sSexAge.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Spannable sDistances = new SpannableString(" " + app.currentUser.distanceText(peerInfo));
        sDistances.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.White)), 0, sDistances.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.append(sNickname).append(sSexAge).append(sDistances);

        desc.setText(builder);

        nicknameView = findViewById(R.id.tvNickname);
        uidView = findViewById(R.id.tvUid);

        nicknameView.setText(app.currentUser.nickname);
        uidView.setText(String.valueOf(app.currentUser.uid));

        // The tags hold the vertical offset used by the scroll animations, which cast them to int,
        // so they must be set first.
        nicknameView.setTag(0);
        uidView.setTag(0);

        scrollLeftToRight(nicknameView, 0);
        // A random delay of up to 9999 ms keeps the uid moving out of step with the nickname.
        scrollLeftToRight(uidView, new Random().nextInt(10000));

        // The notice is shown only when server_lang equals "korean", ignoring case.
        findViewById(R.id.tvLawAttention).setVisibility("korean".equalsIgnoreCase(getString(R.string.server_lang)) ? View.VISIBLE : View.GONE);
        app.xmppClient.setGiftListener(giftListener);
    }

    @Override
    protected void onDestroy() {
        app.xmppClient.inVideoCall = false;
        app.xmppClient.setGiftListener(null);
        super.onDestroy();
    }

    @Override
    public void onIceConnected() {
        super.onIceConnected();

        // initGiftView changes views, so it is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initGiftView();
            }
        });
    }

    @Override
    public void reportUser() {
        super.reportUser();

        final String screenFile = CommonUtils.getScreenshotPath(this);
        // No dialog appears if the screenshot fails; yes uploads the file and no deletes it.
        if (!takeScreenShot(screenFile)) {
            return;
        }

        MessageDialog.create(this, getString(R.string.user_report_title), String.format(getString(R.string.user_report_msg), peerInfo.nickname), getString(R.string.user_report_yes), getString(R.string.user_report_no), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadScreenshot(screenFile);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScreenshotUtils.deleteScreenshot(screenFile);
            }
        });
    }

    public void uploadScreenshot(final String file) {
        final List<String> fileUrls = new ArrayList<>();
        List<String> files = new ArrayList<>();
        if (!StringUtils.isEmpty(file)) {
            files.add(file);
        }
        // The report is submitted on both outcomes, with an empty URL list after a failure; only
        // success shows the toast and closes the screen.
        app.apiClient.uploadFiles(VideoChatActivity.this, 4, files.toArray(new String[files.size()]), new ApiClient.ApiCallback() {
            @Override
            public void onFailure(int errorCode, String message) {
                submitReport(fileUrls);
            }

            @Override
            public void onSuccess(ApiClient.ApiResult result) {
                ApiClient.FileUploadResult res = (ApiClient.FileUploadResult) result;
                fileUrls.addAll(res.fileUrls);

                submitReport(fileUrls);

                Toast.makeText(VideoChatActivity.this, R.string.user_report_completed, Toast.LENGTH_SHORT).show();

                finish();
            }
        });
    }

    public void submitReport(List<String> urls) {
        // URLs are joined with '#', so [a, b, c] gives "a#b#c"; null or empty gives "".
        String urlString = "";
        if (urls != null) {
            for (int i = 0; i < urls.size(); i += 1) {
                if (urlString.isEmpty()) {
                    urlString = urls.get(i);
                } else {
                    urlString += "#" + urls.get(i);
                }
            }
        }

        app.apiClient.reportUser(VideoChatActivity.this, false, app.currentUser.uid, peerInfo.uid, "video chat report", urlString, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(int errorCode, String message) {
                Toast.makeText(VideoChatActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ApiClient.ApiResult result) {
            }
        });
    }

    @Override
    protected void setGiftMaxCount(TextView view) {
        if (app.currentUser.sex != 0) return;

        view.setText(String.format("MAX: %d개", getMaxGiftCount()));
    }

    void scrollRightToLeft(View target) {
        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();

        // Each pass moves the view 300 px lower and wraps to 0 past the screen height; with height
        // 2000 the offsets run 0, 300 … 1800, then back to 0. The two scroll methods call each
        // other, so the motion never stops.
        final int offset = (int) target.getTag();
        com.github.florent37.viewanimator.ViewAnimator.animate(target)
                .translationX(screenWidth, 0)
                .translationY(offset)
                .duration(3000)
                .onStop(new com.github.florent37.viewanimator.AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        target.setTag(offset + 300);
                        if (offset + 300 > screenHeight) {
                            target.setTag(0);
                        }
                        scrollLeftToRight(target, 0);
                    }
                })
                .start();
    }

    void scrollLeftToRight(View target, int delay) {
        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();

        final int offset = (int) target.getTag();
        com.github.florent37.viewanimator.ViewAnimator.animate(target)
                .translationX(0, screenWidth)
                .translationY(offset)
                .duration(3000)
                .startDelay(delay)
                .onStop(new com.github.florent37.viewanimator.AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        target.setTag(offset + 300);
                        if (offset + 300 > screenHeight) {
                            target.setTag(0);
                        }
                        scrollRightToLeft(target);
                    }
                })
                .start();
    }

    protected void updateCoinText(TextView view) {
        if (app.currentUser.sex != 1) return;

        // Uses locale number grouping plus "C"; 12345 shows as "12,345C" in an English locale.
        view.setText(NumberFormat.getNumberInstance().format(app.currentUser.cash) + "C");
    }
}
