/*
 * Finds a random video partner and hands the matched room to VideoRandomActivity. requestMatch
 * asks the server for a room using the pager's sex preference; it runs after camera and audio
 * permissions are granted, or at once when a "fav_sex" extra is given. The room's from side waits
 * with a one-second timer, while the to side sends an XMPP request to the from side. The from side
 * accepts, and each side opens the call screen once the request or acceptance matches roomInfo's
 * relationId. Timeouts, rejections, back and cancel tell the server to leave the room and close
 * the screen.
 */
package com.ixlefen.meeting.activity;

import ad.jleaveon.v01.R;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.dialog.MessageDialog;
import com.ixlefen.meeting.xmpp.RandomVideoListener;
import com.ixlefen.meeting.model.Events;
import com.ixlefen.meeting.model.Relationship;
import com.ixlefen.meeting.model.User;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class VideoRandomSearchActivity extends BaseActivity implements RandomVideoListener, EasyPermissions.PermissionCallbacks {
    /**
     * Set to -1 when the intent has no "fav_sex" extra. Otherwise it is the pager page to
     * preselect, and a match is requested at once.
     */
    private int favSex;

    MyApplication app;
    private LinearLayout configLayout;
    private LinearLayout matchingLayout;
    private ViewPager pager;
    Relationship roomInfo;
    /**
     * Seconds shown while waiting as the from side; reset when a match makes this user the from
     * side.
     */
    private int elapsedSeconds = 0;

    final private int requestCode = 1;
    private TextView timeText;
    private TextView descText;
    /**
     * All three must be granted before checkPermissions calls requestMatch.
     */
    private static final String[] requiredPermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * EasyPermissions calls this again once every requested permission is granted, so the match
     * request also follows a grant. A denial leaves the screen as it is, since both permission
     * callbacks are empty.
     */
    @AfterPermissionGranted(requestCode)
    private void checkPermissions() {
        if (EasyPermissions.hasPermissions(this, requiredPermissions)) {
            requestMatch();
        } else {
            EasyPermissions.requestPermissions(this, null, requestCode, requiredPermissions);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    /**
     * @param requestCode  requestCode passed to requestPermissions
     * @param permissions  The requested permissions.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link android.content.pm.PackageManager#PERMISSION_GRANTED}
     *                     or {@link android.content.pm.PackageManager#PERMISSION_DENIED}.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the results to EasyPermissions, which dispatches the callbacks and the annotated
        // checkPermissions.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * One page per favIcons entry, built on the View-based adapter methods. Each page's object is
     * the page view itself, which is why isViewFromObject compares identity.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        public ImagePagerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return favIcons.length;
        }

        @Override
        public Object instantiateItem(View view, int position) {
            View imageLayout = inflater.inflate(R.layout.item_image_view, null);
            ImageView imageView = imageLayout.findViewById(R.id.imageView);
            imageView.setImageResource(favIcons[position]);
            // The images are local drawables, so the loading indicator is hidden right away.
            imageLayout.findViewById(R.id.pbLoading).setVisibility(View.GONE);
            ((ViewPager) view).addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returns null, so no page state is saved.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    private PagerAdapter pagerAdapter;
    final int[] favIcons = new int[]{R.drawable.random_fave_sex_all, R.drawable.random_fave_sex_male, R.drawable.random_fave_sex_female};

    private void initApp() {
        app = (MyApplication) getApplicationContext();
        app.xmppClient.setRandomVideoListener(this);
    }

    private void initViews() {
        configLayout = findViewById(R.id.llConfig);
        pager = findViewById(R.id.pager);
        pagerAdapter = new ImagePagerAdapter(getApplicationContext());
        pager.setAdapter(pagerAdapter);
        if (favSex >= 0) {
            pager.setCurrentItem(favSex, false);
        }

        matchingLayout = findViewById(R.id.llMatching);
        matchingLayout.setVisibility(View.GONE);
        timeText = findViewById(R.id.tvTime);
        timeText.setText(String.format("%02d", elapsedSeconds));
        descText = findViewById(R.id.tvDesc);
        // The wait limit shown is rejectTime + 5 seconds, the same bound that timerHandler checks.
        descText.setText(String.format(getString(R.string.random_video_02), app.currentUser.rejectTime + 5));
    }

    private void requestMatch() {

        // Sends the page index minus one, so pages 0, 1 and 2 send -1, 0 and 1.
        app.apiClient.searchRandomRoom(this, app.currentUser.uid, pager.getCurrentItem() - 1, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(int status, String msg) {
                // Status -4 opens a confirm dialog that quotes chatPointPerMinute. Both buttons
                // close this screen, and yes also posts a DisconnectEvent. Other failures only
                // show the message and keep the search open.
                if (status == -4) {
                    MessageDialog.create(
                            VideoRandomSearchActivity.this,
                            getString(R.string.common_confirm_title),
                            String.format(getString(R.string.video_06), Math.abs(app.currentUser.chatPointPerMinute)),
                            getString(R.string.common_confirm_yes),
                            getString(R.string.common_confirm_no),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                    EventBus.getDefault().post(new Events.DisconnectEvent());
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                    return;
                }
                Toast.makeText(VideoRandomSearchActivity.this, msg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(ApiClient.ApiResult result) {
                ApiClient.VideoChatResult res = (ApiClient.VideoChatResult) result;
                roomInfo = res.room;
                // On the from side, this user waits for the partner's request, counting seconds
                // from 0. On the to side, it sends the request with relationId to the from user
                // and names that user in the description.
                if (res.room.from.uid == app.currentUser.uid) {
                    roomInfo.from = app.currentUser;
                    elapsedSeconds = 0;
                    timerHandler.sendEmptyMessage(0);
                } else if (res.room.to.uid == app.currentUser.uid) {
                    roomInfo.to = app.currentUser;
                    app.xmppClient.sendRandomVideoRequest(roomInfo.from, String.valueOf(roomInfo.relationId));
                    descText.setText(String.format(getString(R.string.random_video_07), roomInfo.from.nickname));
                }
                configLayout.setVisibility(View.GONE);
                matchingLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void cancelMatch() {
        if(roomInfo == null) return;

        // Leaves with zero duration and zero times, and ignores the server reply either way.
        app.apiClient.randomLeaveRoom(this, app.currentUser.uid, roomInfo.relationId, 0, 0, 0, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(int status, String msg) {

            }

            @Override
            public void onSuccess(ApiClient.ApiResult result) {

            }
        });
    }

    @Override
    public void onRandomRequest(User fromUser, String relationId) {
        // Requests that arrive with no current room, or with a relationId that differs ignoring
        // case, are rejected over XMPP.
        if(roomInfo == null || relationId.compareToIgnoreCase(String.valueOf(roomInfo.relationId)) != 0) {
            app.xmppClient.sendRandomVideoReject(fromUser, relationId);
            return;
        }

        roomInfo.to = fromUser;
        // Stops the wait timer before the call screen takes over. The partner is then saved and a
        // match message record is added.
        timerHandler.removeMessages(0);
        app.xmppClient.sendRandomVideoAccept(fromUser, relationId);
        app.dbHelper.saveUser(fromUser);
        app.dbHelper.insertMessageRecord(fromUser, 0, true, getString(R.string.random_video_01), 0);
        Intent intent = new Intent(VideoRandomSearchActivity.this, VideoRandomActivity.class);
        intent.putExtra("room_info", roomInfo);
        startActivity(intent);
        finish();
    }

    @Override
    public void onRandomAccept(User fromUser, String relationId) {
        if(roomInfo == null || relationId.compareToIgnoreCase(String.valueOf(roomInfo.relationId)) != 0) {
            app.xmppClient.sendRandomVideoReject(fromUser, relationId);
            return;
        }
        // Handles the acceptance of the request this side sent. The sender becomes from, and the
        // same checks and hand-off as in onRandomRequest apply.
        roomInfo.from = fromUser;
        timerHandler.removeMessages(0);
        app.dbHelper.saveUser(fromUser);
        app.dbHelper.insertMessageRecord(fromUser, 0, true, getString(R.string.random_video_01), 0);
        Intent intent = new Intent(VideoRandomSearchActivity.this, VideoRandomActivity.class);
        intent.putExtra("room_info", roomInfo);
        startActivity(intent);
        finish();
    }

    @Override
    public void onRandomReject(User fromUser, String relationId) {
        // A reject that arrives with no room, or for another relationId, is ignored without a
        // reply.
        if(roomInfo == null) {
            return;
        } else if(relationId.compareToIgnoreCase(String.valueOf(roomInfo.relationId)) != 0) {
           return;
        }
        cancelMatch();
        Toast.makeText(this, R.string.random_video_06, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onBackPressed() {
        cancelMatch();
        findViewById(R.id.llBody).setVisibility(View.INVISIBLE);
        finish();
    }

    /**
     * View click handler that behaves like the back button.
     */
    public void onCancel(View view) {
        onBackPressed();
    }

    /**
     * Created with the activity, so its ticks run on the main thread. Each tick shows
     * elapsedSeconds as two digits and schedules the next tick 1000 ms later. With rejectTime 20,
     * ticks show 00 to 25, and the tick that finds 26 cancels the match and closes the screen. A
     * rejectTime of 0 or less never times out.
     */
    Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (app.currentUser.rejectTime > 0 && elapsedSeconds > app.currentUser.rejectTime + 5) {
                Toast.makeText(VideoRandomSearchActivity.this, R.string.random_video_06, Toast.LENGTH_LONG).show();
                cancelMatch();
                finish();
                return;
            }
            timeText.setText(String.format("%02d", elapsedSeconds));
            elapsedSeconds++;
            sendEmptyMessageDelayed(0, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_random_search);

        favSex = getIntent().getIntExtra("fav_sex", -1);
        initApp();
        initViews();
        if (favSex >= 0) {
            requestMatch();
        }
    }

    /**
     * Click handler that starts a search; the match request waits on permissions.
     */
    public void onStartSearch(View v) {
        checkPermissions();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending tick so the handler stops updating views after destroy.
        timerHandler.removeMessages(0);
        app.xmppClient.setRandomVideoListener(null);
        super.onDestroy();
    }
}
