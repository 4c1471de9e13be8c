/*
 * Shows one moment, passed in as a serialized "moment_info" extra, with its comments in a ListView
 * inside a pull-to-refresh layout. The moment object and the comments list are shared with
 * CommentAdapter. API callbacks change their fields or entries in place and then call
 * notifyDataSetChanged instead of reloading. The adapter calls back through
 * OnMomentActionListener. Deleting, liking, unliking and reporting first show a MessageDialog, and
 * only its confirm listener calls apiClient. onCreate must read moment before initViews and
 * loadComments, because both use it.
 */
package com.ixlefen.meeting.activity;

import ad.jleaveon.v01.R;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.adapter.CommentAdapter;
import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.dialog.MessageDialog;
import com.ixlefen.meeting.dialog.MomentGiftDialog;
import com.ixlefen.meeting.dialog.NoteDialog;
import com.ixlefen.meeting.dialog.UserProfileDialog;
import com.ixlefen.meeting.model.CallRecord;
import com.ixlefen.meeting.model.Moment;
import com.ixlefen.meeting.model.User;
import com.ixlefen.meeting.utils.CommonUtils;
import com.ixlefen.meeting.utils.KeyboardUtils;
import com.ixlefen.meeting.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class MomentViewActivity extends BaseActivity implements CommentAdapter.OnMomentActionListener {

    private MyApplication app;

    /**
     * This is the same object given to CommentAdapter, so count and liked changes made here show
     * after notifyDataSetChanged.
     */
    private Moment moment;
    private ListView commentList;

    /**
     * Comments are held as CallRecord. sendComment fills caller with the author, startTime with
     * the comment text and endTime with the post time.
     */
    private ArrayList<CallRecord> comments;
    private EditText commentInput;
    private CommentAdapter commentAdapter;

    private SwipeRefreshLayout swipeRefresh;

    private void initViews() {
        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.Green, R.color.Orange, R.color.Blue, R.color.Purple);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always reloads from offset 0 with count 1000, which replaces the whole
                // list.
                loadComments(0, 1000);
            }
        });

        commentList = findViewById(R.id.lvCommentList);
        comments = new ArrayList<CallRecord>();

        commentAdapter = new CommentAdapter(this, moment, comments, MomentViewActivity.this);
        commentList.setAdapter(commentAdapter);

        commentInput = findViewById(R.id.etComment);
        findViewById(R.id.btSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendComment();
            }
        });
    }

    /**
     * With start 0 the list is cleared before the results are appended, so loadComments(0, 1000)
     * replaces everything. Any other start appends after the existing entries.
     */
    private void loadComments(int start, int count) {
        this.app.apiClient.getMomentCommentList(this, this.app.currentUser.uid, this.moment.id, start, count, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(final ApiClient.ApiResult result) {
                ApiClient.MomentCommentListResult commentListResult = (ApiClient.MomentCommentListResult) result;

                if (start == 0) {
                    comments.clear();
                }

                comments.addAll(commentListResult.comments);
                commentAdapter.notifyDataSetChanged();

                // The spinner is stopped on both success and failure, so a failed refresh does not
                // leave it spinning.
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(final int code, final String message) {
                Toast.makeText(MomentViewActivity.this, message, Toast.LENGTH_LONG).show();

                swipeRefresh.setRefreshing(false);
            }
        });
    }

    private void sendComment() {
        // The keyboard is hidden before validation, so it closes even when the comment is rejected
        // as empty.
        KeyboardUtils.hideKeyboard(this);

        final String content = commentInput.getText().toString();
        if (StringUtils.isEmpty(content)) {
            Toast.makeText(MomentViewActivity.this, R.string.moment_empty_comment, Toast.LENGTH_SHORT).show();
            return;
        }

        app.apiClient.postMomentComment(this, this.app.currentUser.uid, this.moment.id, content, 0, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(final ApiClient.ApiResult result) {
                ApiClient.MomentCommentPostResult postResult = (ApiClient.MomentCommentPostResult) result;

                // The post result's comment is completed locally with the current user, the typed
                // text and the current time. It is inserted at index 0, so it shows first without
                // a reload.
                postResult.comment.caller = app.currentUser;
                postResult.comment.startTime = content;
                postResult.comment.endTime = CommonUtils.getCurrentTime();
                comments.add(0, postResult.comment);
                // The moment's count is kept in step locally with the list change above. Deleting
                // a comment reverses this.
                moment.commentCount++;
                commentAdapter.notifyDataSetChanged();

                // The input is cleared only on success, so a failed post keeps the typed text for
                // another try.
                commentInput.setText("");
            }

            @Override
            public void onFailure(final int code, final String message) {
                Toast.makeText(MomentViewActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onCommentDeleteRequested(final CallRecord comment) {
        MessageDialog.createWithResources(this, R.string.moment_comment_delete_title, R.string.moment_comment_delete_desc, R.string.moment_comment_delete_yes, R.string.moment_comment_delete_no, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The server deletes by callId. The local removal and count decrement happen only
                // after onSuccess.
                app.apiClient.deleteMomentComment(MomentViewActivity.this, app.currentUser.uid, comment.callId, new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(ApiClient.ApiResult result) {
                        Toast.makeText(MomentViewActivity.this, R.string.moment_comment_delete_completed, Toast.LENGTH_SHORT).show();

                        // List.remove(Object) removes the first element equal to comment, which is
                        // the instance the adapter passed in.
                        comments.remove(comment);
                        moment.commentCount--;
                        commentAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        Toast.makeText(MomentViewActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    public void showMomentUser(Moment moment) {
        // Uses the parameter's user, not the field, to build the profile dialog.
        UserProfileDialog.newInstance(this, moment.user).show(getSupportFragmentManager(), null);
    }

    @Override
    public void openImageViewer(Moment moment, int index) {
        Intent i = new Intent(this, ImageViewActivity.class);
        // putStringArrayListExtra needs an ArrayList, so the images array is wrapped in one. index
        // selects which image opens first.
        i.putStringArrayListExtra("image_list", new ArrayList<String>(Arrays.asList(moment.images)));
        i.putExtra("selected_id", index);
        startActivity(i);
    }

    @Override
    public void onCommentReplyRequested(User author) {
        new NoteDialog(this, author).show();
    }

    @Override
    public void openImage(String imageURL) {
        // A single URL is wrapped in a one-element list, so ImageViewActivity receives the same
        // "image_list"/"selected_id" pair as openImageViewer, with index 0.
        ArrayList<String> imageList = new ArrayList<String>();
        imageList.add(imageURL);

        Intent i = new Intent(MomentViewActivity.this, ImageViewActivity.class);
        i.putStringArrayListExtra("image_list", imageList);
        i.putExtra("selected_id", 0);
        startActivity(i);
    }

    @Override
    public void onMomentDeleteRequested(final Moment moment) {
        MessageDialog.createWithResources(this, R.string.moment_delete_title, R.string.moment_delete_desc, R.string.moment_delete_yes, R.string.moment_delete_no, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                app.apiClient.deleteMoment(MomentViewActivity.this, app.currentUser.uid, moment.id, new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(ApiClient.ApiResult result) {
                        Toast.makeText(MomentViewActivity.this, R.string.moment_delete_completed, Toast.LENGTH_SHORT).show();
                        // The moment no longer exists on the server, so the screen closes instead
                        // of refreshing.
                        finish();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        Toast.makeText(MomentViewActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    public void onMomentEditRequested(Moment moment) {
        Intent i = new Intent(this, CreateMomentActivity.class);
        i.putExtra("moment_info", moment);
        startActivity(i);
        // This screen closes once the editor starts, so it is not left showing the moment as it
        // was before the edit.
        finish();
    }

    @Override
    public void onMomentLikeRequested(final Moment moment) {
        MessageDialog.createWithResources(this, R.string.moment_like_title, R.string.moment_like_desc, R.string.moment_like_yes, R.string.moment_like_no, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                app.apiClient.likeMoment(MomentViewActivity.this, app.currentUser.uid, moment.id, new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(ApiClient.ApiResult result) {
                        Toast.makeText(MomentViewActivity.this, R.string.moment_like_completed, Toast.LENGTH_SHORT).show();

                        // The parameter moment shadows the field, so the field is named
                        // explicitly; these changes go to the object the adapter shows.
                        MomentViewActivity.this.moment.likeCount++;
                        MomentViewActivity.this.moment.liked = true;
                        commentAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        Toast.makeText(MomentViewActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Runs only for ACTION_UP or ACTION_MOVE while an EditText, other than the android.webkit
        // family matched by class-name prefix, holds focus.
        View v = getCurrentFocus();
        if (v != null && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) && v instanceof EditText &&
                !v.getClass().getName().startsWith("android.webkit.")) {
            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Turns the raw screen point into the view's parent coordinates. Example: view at
            // screen x 100 with left 20 and right 220; a touch at raw x 50 gives 50+20-100 = -30,
            // which is below 20, so it is outside and the keyboard hides. Raw x 150 gives 70,
            // which is inside.
            float x = event.getRawX() + v.getLeft() - scrcoords[0];
            float y = event.getRawY() + v.getTop() - scrcoords[1];

            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom()) {
                KeyboardUtils.hideKeyboard(MomentViewActivity.this);
            }
        }
        // The event is always passed on, so hiding the keyboard never consumes the touch.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onMomentUnlikeRequested(final Moment moment) {
        MessageDialog.createWithResources(this, R.string.moment_like_cancel_title, R.string.moment_like_cancel_desc, R.string.moment_like_cancel_yes, R.string.moment_like_cancel_no, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                app.apiClient.cancelMomentLike(MomentViewActivity.this, app.currentUser.uid, moment.id, new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(ApiClient.ApiResult result) {
                        Toast.makeText(MomentViewActivity.this, R.string.moment_like_cancel_completed, Toast.LENGTH_SHORT).show();

                        // Mirrors the like handler: the field moment is updated, and the count and
                        // flag are reversed.
                        MomentViewActivity.this.moment.likeCount--;
                        MomentViewActivity.this.moment.liked = false;
                        commentAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        Toast.makeText(MomentViewActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    public void onMomentReportRequested(final Moment moment) {
        MessageDialog.createWithResources(this, R.string.moment_report_title, R.string.moment_report_desc, R.string.moment_report_yes, R.string.moment_report_no, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sent with two empty strings and no text from the user. On success only the local
                // reportCount is raised.
                app.apiClient.reportMoment(MomentViewActivity.this, app.currentUser.uid, moment.id, "", "", new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(ApiClient.ApiResult result) {
                        Toast.makeText(MomentViewActivity.this, R.string.moment_report_completed, Toast.LENGTH_SHORT).show();

                        MomentViewActivity.this.moment.reportCount++;
                        commentAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        Toast.makeText(MomentViewActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    public void onMomentGiftRequested(Moment moment) {
        // The dialog receives the moment id and the author's nickname. It decides when the passed
        // click listener runs.
        MomentGiftDialog giftDialog = new MomentGiftDialog(this, moment.id, moment.user.nickname, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Refresh moment view activity.
                loadComments(0, 1000);
            }
        });
        giftDialog.show();
    }

    @Override
    public void onMomentFollowToggled(Moment moment) {
        int toastRes;
        // Follow state is toggled through app.dbHelper only; no apiClient call is made. Following
        // adds the user first and then sets the friend flag.
        if (app.dbHelper.isFriend(moment.user)) {
            this.app.dbHelper.deleteFriend(moment.user);
            toastRes = R.string.dialog_profile_03;
        } else {
            this.app.dbHelper.saveUser(moment.user);
            this.app.dbHelper.insertFriend(moment.user, true);
            toastRes = R.string.dialog_profile_04;
        }
        // The toast resource follows the branch taken: one message for unfollowing and one for
        // following.
        Toast.makeText(this, toastRes, Toast.LENGTH_SHORT).show();

        commentAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_view);

        this.app = (MyApplication) this.getApplicationContext();

        //Receive moments.
        moment = (Moment) getIntent().getSerializableExtra("moment_info");

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Initialize views.
        initViews();
        initCommon();

        //Load comments.
        loadComments(0, 1000);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar up arrow behave exactly like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
