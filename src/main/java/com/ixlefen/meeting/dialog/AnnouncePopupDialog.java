/*
 * Pages through a list of ChatInfo announcements in one popup, one at a time, with an optional
 * image loaded through Universal Image Loader. showPage is the only code that moves currentPage
 * and redraws the views. The prev, next and back controls each call it with a neighbouring index
 * after their own bounds checks. Each call to dismiss also tells the DismissCallback. When the day
 * box is checked, onDetachedFromWindow saves a time one day ahead under "day_after" in the
 * "notice" preferences.
 */
package com.ixlefen.meeting.dialog;

import ad.jleaveon.v01.R;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.model.ChatInfo;
import com.ixlefen.meeting.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class AnnouncePopupDialog extends BaseDialog implements View.OnClickListener {

    TextView dateView, titleView, descView, pageNoView, pageCountView;
    ImageView imageView;
    CheckBox dayCheckBox;
    ProgressBar loadingBar;
    MyApplication app;

    public interface DismissCallback {
        public void onDismiss();
    }
    /**
     * Must hold at least one item, since initViews shows index 0 at once and get(0) on an empty
     * list throws.
     */
    ArrayList<ChatInfo> announcements;
    public AnnouncePopupDialog(Context context, ArrayList<ChatInfo> announcements, DismissCallback dismissCallback) {
        super(context);

        setContentView(R.layout.dialog_announce_popup);
        app = (MyApplication)getContext().getApplicationContext();
        // Both fields are set before initViews, which reads announcements for the page count and
        // the first page.
        this.announcements = announcements;
        this.dismissCallback = dismissCallback;

        initViews();
    }

    /**
     * Java runs these initializers before the constructor body, so the null here never overwrites
     * the passed callback.
     */
    DismissCallback dismissCallback = null;
    int currentPage = 0;

    private void initViews() {
        // Returning true consumes every key, so the back key dismisses and all other keys are
        // ignored.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }

                return true;
            }
        });

        findViewById(R.id.btBack).setOnClickListener(this);

        findViewById(R.id.tvPrev).setOnClickListener(this);
        findViewById(R.id.tvNext).setOnClickListener(this);

        dateView = findViewById(R.id.tvDate);
        titleView = findViewById(R.id.tvTitle);
        descView = findViewById(R.id.tvDesc);
        imageView = findViewById(R.id.ivImage);
        pageNoView = findViewById(R.id.tvPageNo);
        pageCountView = findViewById(R.id.tvPageCount);
        // Set once from the list size, so three announcements always read "3" whatever page is
        // shown.
        pageCountView.setText(String.valueOf(announcements.size()));

        dayCheckBox = findViewById(R.id.cbDay);
        loadingBar = findViewById(R.id.pbLoading);

        loadingBar.setVisibility(View.GONE);

        showPage(0);
    }

    /**
     * Expects an index inside the list; onClick checks the bounds before every call.
     */
    private void showPage(int page) {
        currentPage = page;

        ChatInfo announcement = announcements.get(page);
        // chatFlag, chatName and chatMotto fill the date, title and description views here.
        dateView.setText(announcement.chatFlag);
        titleView.setText(announcement.chatName);
        descView.setText(announcement.chatMotto);
        // The image stays hidden unless chatImage is non-empty and the loader reports a bitmap.
        // The loading bar is shown only while this page's request is pending.
        imageView.setVisibility(View.GONE);
        if (!StringUtils.isEmpty(announcement.chatImage)) {
            loadingBar.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(announcement.chatImage, imageView, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    imageView.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    loadingBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    loadingBar.setVisibility(View.GONE);
                }
            });
        } else {
            // A load still pending for an earlier page must not show its image on this one.
            ImageLoader.getInstance().cancelDisplayTask(imageView);
            loadingBar.setVisibility(View.GONE);
        }
        // One-based for display: index 0 shows "1", so the last of three announcements shows "3"
        // beside the count.
        pageNoView.setText(String.valueOf(page+1));
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after the window is dismissed and needs a non-null callback, since it is called
        // without a check.
        dismissCallback.onDismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvPrev:
                // On the first page prev does nothing, and on the last page next does nothing.
                if (currentPage <= 0) return;
                showPage(currentPage - 1);
                break;
            case R.id.btBack:
                // Back moves forward until the last page, where it closes: with three items it
                // advances from index 0 or 1 and dismisses at index 2.
                if (currentPage >= announcements.size() - 1) {
                    dismiss();
                    return;
                }
                showPage(currentPage + 1);
                break;
            case R.id.tvNext:
                if (currentPage >= announcements.size() - 1) return;
                showPage(currentPage +1);
                break;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        if (dayCheckBox.isChecked()) {
            SharedPreferences prefs = this.getContext().getSharedPreferences("notice", Context.MODE_PRIVATE);
            // Stores now plus DateUtils.DAY_IN_MILLIS (86,400,000 ms), so a box checked at 09:00
            // saves the millisecond time of 09:00 the next day.
            long afterDay = Calendar.getInstance().getTimeInMillis() + DateUtils.DAY_IN_MILLIS;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("day_after", afterDay);
            // commit writes to storage before returning, unlike apply.
            editor.commit();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
