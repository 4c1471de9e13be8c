package com.ixlefen.meeting.activity;

import ad.jleaveon.v01.R;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.blankj.utilcode.util.SPUtils;
import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.dialog.AnnouncePopupDialog;
import com.ixlefen.meeting.utils.ExitHelper;

import java.util.Calendar;

/**
 * Runs the update check first and the notice check after it. It then opens LoginActivity no sooner
 * than splashDuration after onCreate.
 */
public class SplashActivity extends BaseActivity {
    private ExitHelper exitHelper;

    private final int splashDuration = 2000; // 2 seconds
    private long startTime = 0;
    private MyApplication app = null;

    public void onBackPressed() {
        if (exitHelper.shouldExit())
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        exitHelper = new ExitHelper(this);
        app = (MyApplication) getApplicationContext();
        startTime = System.currentTimeMillis();

        checkVersion();
    }

    private void checkVersion() {
        app.apiClient.getUpdateInfo(SplashActivity.this, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(ApiClient.ApiResult result) {
                ApiClient.UpdateInfoResult infoResult = (ApiClient.UpdateInfoResult) result;

                final String package_name = infoResult.packageName;
                final String msg = infoResult.updateMessage;
                final int forceUpdate = infoResult.forceUpdate;

                // Any successful update-info reply stores the flag as false. Only a failed request
                // marks the version as latest and moves on to the notice check.
                SPUtils.getInstance("version").put("is_latest_version", false);

                // With 0 the update dialog is optional, and No continues to login. With 1 there is
                // no No button, so the only way out is the store. With 2 use is refused and Yes
                // just closes the app.
                if (forceUpdate == 0 || forceUpdate == 1) {
                    // 소프트웨어 업데이트알림
                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                    builder.setTitle(R.string.msg_software_update);
                    builder.setMessage(msg);
                    builder.setPositiveButton(R.string.common_confirm_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try { // 구글플레이가 깔려있으면 구글플레이로 전환
                                // Tries the store app through a market URI first. When no activity
                                // can handle it, the web store page is opened instead.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + package_name)));
                            }
                            finish();
                        }
                    });
                    if (forceUpdate == 0) {
                        builder.setNegativeButton(R.string.common_confirm_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                scheduleLoginRedirect();
                            }
                        });
                    }
                    // Not cancelable, so back or outside taps cannot close the dialog without a
                    // choice.
                    builder.setCancelable(false);
                    builder.show();
                } else if (forceUpdate == 2) {
                    // 소프트웨어리용불가알림
                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                    builder.setTitle(R.string.msg_software_alert);
                    builder.setMessage(msg);
                    builder.setPositiveButton(R.string.common_confirm_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                SPUtils.getInstance("version").put("is_latest_version", true);
                checkNotice();
            }
        });
    }

    /**
     * 공지사항있는지 판별
     */
    private void checkNotice() {
        app.apiClient.getAnnouncePopup(SplashActivity.this, 0, 10, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(ApiClient.ApiResult result) {
                ApiClient.AnnounceListResult listResult = (ApiClient.AnnounceListResult)result;
                if( listResult.announces.size() > 0 ) {
                    SharedPreferences sharedPref = getSharedPreferences("notice", Context.MODE_PRIVATE);
                    int old_count = sharedPref.getInt("count",0);
                    int last_id = sharedPref.getInt("last_id", 0);
                    long dayAfter = sharedPref.getLong("day_after", 0);
                    long now = Calendar.getInstance().getTimeInMillis();

                    // Shows the popup when the count or newest id differs from the stored values,
                    // or when day_after is earlier than now. An unstored day_after reads as 0,
                    // which is always earlier.
                    if( old_count != listResult.announces.size() || last_id != listResult.announces.get(0).chatId || dayAfter < now ) {
                        SharedPreferences.Editor editor = getSharedPreferences("notice", Context.MODE_PRIVATE).edit();
                        editor.putInt("count", listResult.announces.size());
                        editor.putInt("last_id", listResult.announces.get(0).chatId);
                        editor.commit();

                        new AnnouncePopupDialog(SplashActivity.this, listResult.announces, new AnnouncePopupDialog.DismissCallback() {
                            @Override
                            public void onDismiss() {
                                // The login redirect waits until the popup is dismissed.
                                scheduleLoginRedirect();
                            }
                        }).show();
                    } else {
                        scheduleLoginRedirect();
                    }
                } else {
                    scheduleLoginRedirect();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                scheduleLoginRedirect();
            }
        });
    }


    /**
     * Schedules going to login activity after the spending more time than "splashDuration"
     */
    private void scheduleLoginRedirect() {
        // startTime now holds the remaining wait, which is splashDuration minus the elapsed time.
        // For example, 700 ms elapsed leaves 1300 ms, while 2500 ms elapsed gives -500, which is
        // clamped to 0 so the redirect fires at once.
        startTime = splashDuration - (System.currentTimeMillis() - startTime);
        if (startTime < 0)
            startTime = 0;
        Log.d("SplashActivity", "waiting time: " + startTime);
        handler.sendEmptyMessageDelayed(0, startTime);
    }

    /**
     * A handler class for changing UI in ui thread.
     */
    public Handler handler = new Handler(){
        // The message content is ignored, and any message opens login. The splash is finished so
        // back does not return to it.
        public void handleMessage(Message msg){
            Intent intent = new Intent().setClass(SplashActivity.this, LoginActivity.class);
            startActivity(intent);
            SplashActivity.this.finish();
        }
    };

}
