/*
 * A dialog for writing a text note to another user. Setup fills in the recipient's details and the
 * send cost, then restores a saved draft from the "note" SharedPreferences. Tapping send posts the
 * text through the app's ApiClient. On success the current user's point and cash are updated and a
 * local message record is added; on failure an error is shown. When the dialog leaves the window,
 * the text in the field is written back to the same preference key, so the next NoteDialog opens
 * with it.
 */
package com.ixlefen.meeting.dialog;

import ad.jleaveon.v01.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.model.Events;
import com.ixlefen.meeting.model.User;
import com.ixlefen.meeting.utils.KeyboardUtils;
import com.ixlefen.meeting.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.text.NumberFormat;

public class NoteDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Holds the restored draft. Its text is both what gets sent and what is saved on detach.
     */
    private EditText noteInput;
    private MyApplication app;
    /**
     * The recipient. It is the target uid of the send and report calls, and the row saved locally.
     */
    private User user;

    public NoteDialog(Context context, User user) {
        super(context);

        // The application context must be a MyApplication; currentUser, apiClient and dbHelper all
        // come from it.
        this.app = (MyApplication) context.getApplicationContext();
        // Must run before setupViews, because each findViewById there looks up a view in this
        // layout.
        setContentView(R.layout.dialog_note);

        this.user = user;

        setupViews();
    }

    private void setupViews() {
        TextView tvUserInfo = findViewById(R.id.tvUserInfo);
        // Builds "nickname[sex-and-age] motto", for example "name[text] hello", or "name[text] "
        // when motto is null.
        tvUserInfo.setText(String.format("%s[%s] %s",
                user.nickname,
                user.getSexAndAgeText(context),
                user.motto == null ? "" : user.motto));

        TextView tvPoint = findViewById(R.id.tvPoint);
        // A non-zero cost shows two parts joined: the cost, then the user's point balance with
        // locale grouping (12345 shows as "12,345" in an English locale). A cost of zero shows a
        // single fixed string instead.
        if (app.currentUser.noteSendPoint != 0) {
            tvPoint.setText(
                    String.format(context.getString(R.string.dialog_note_01), app.currentUser.noteSendPoint) +
                            String.format(context.getString(R.string.dialog_note_04), NumberFormat.getNumberInstance().format(app.currentUser.point)));
        } else {
            tvPoint.setText(R.string.dialog_note_02);
        }

        noteInput = findViewById(R.id.etNote);

        // The second argument means an empty field when no draft has been saved yet.
        String message = getContext().getSharedPreferences("note", Context.MODE_PRIVATE)
                .getString("message", "");

        noteInput.setText(message);

        findViewById(R.id.btReport).setVisibility(View.GONE);

        findViewById(R.id.btSend).setOnClickListener(this);
        findViewById(R.id.btCancel).setOnClickListener(this);
        findViewById(R.id.btReport).setOnClickListener(this);
    }

    private void sendNote() {
        // Blank input only shows a prompt; nothing is sent.
        if (StringUtils.isEmpty(noteInput.getText().toString())) {
            Toast.makeText(context, R.string.msg_input_chat_message, Toast.LENGTH_SHORT).show();
            return;
        }

        // The reply arrives later through the callback, which reads noteInput again instead of a
        // copy taken here.
        app.apiClient.noteSend(true, getContext(), app.currentUser.uid, user.uid, 0, noteInput.getText().toString(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(ApiClient.ApiResult result) {
                // The cast assumes this call always answers with a PointResult.
                ApiClient.PointResult pointResult = (ApiClient.PointResult) result;
                app.currentUser.point = pointResult.point;
                app.currentUser.cash = pointResult.cash;

                // Saving the user first and then the outgoing record puts the conversation in
                // local storage.
                app.dbHelper.saveUser(user);
                app.dbHelper.insertMessageRecord(user, 0, true, noteInput.getText().toString(), 0);

                Toast.makeText(getContext(), R.string.dialog_note_03, Toast.LENGTH_SHORT).show();
                dismiss();
            }

            @Override
            public void onFailure(int httpCode, String message) {
                // Only code -4 opens a confirm dialog; it shows the absolute value of
                // noteSendPoint, so a negative cost of -50 shows as 50.
                if (httpCode == -4) {
                    MessageDialog.createTwoButtons(context,
                            context.getString(R.string.common_confirm_title),
                            String.format(context.getString(R.string.video_06), Math.abs(app.currentUser.noteSendPoint)),
                            context.getString(R.string.common_confirm_yes),
                            context.getString(R.string.common_confirm_no),
                            new View.OnClickListener()
                            {
                                public void onClick(View v)
                                {
                                    // Confirming closes this dialog, then posts a DisconnectEvent
                                    // for any EventBus subscriber.
                                    dismiss();
                                    EventBus.getDefault().post(new Events.DisconnectEvent());
                                }
                            });
                } else {
                    // Any other failure shows the message text from the callback.
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    // Hides the keyboard when a touch lands outside the focused EditText
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        if (v != null &&
                (ev.getAction() == MotionEvent.ACTION_UP
                        || ev.getAction() == MotionEvent.ACTION_MOVE) &&
                v instanceof EditText &&
                !v.getClass().getName().startsWith("android.webkit.")) {
            // Maps the raw screen touch into the parent's coordinates. For example, screen x 100,
            // left 20 and raw x 50 give 50 + 20 - 100 = -30. That is under left, so the touch is
            // outside and the keyboard is hidden.
            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);
            float x = ev.getRawX() + v.getLeft() - scrcoords[0];
            float y = ev.getRawY() + v.getTop() - scrcoords[1];
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom()) {
                KeyboardUtils.hideKeyboard(NoteDialog.this);
            }
        }

        // The event is always passed on, so hiding the keyboard does not consume the touch.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btSend:
                sendNote();

                break;

            case R.id.btCancel:
                dismiss();

                break;

            case R.id.btReport:
                // Confirming sends a report for the recipient with a fixed reason string and an
                // empty second text; the result shows as a toast.
                MessageDialog.createTwoButtons(getContext(),
                        getContext().getString(R.string.user_report_title),
                        String.format(getContext().getString(R.string.user_report_msg), user.nickname),
                        getContext().getString(R.string.user_report_yes),
                        getContext().getString(R.string.user_report_no),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                app.apiClient.reportUser(getContext(), true, app.currentUser.uid, user.uid,
                                        "user profile report",
                                        "", new ApiClient.ApiCallback()
                                        {

                                            @Override
                                            public void onSuccess(ApiClient.ApiResult result) {
                                                Toast.makeText(getContext(), R.string.user_report_completed, Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onFailure(int httpCode, String message) {
                                                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                            }
                        });

                break;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // The field's current text is stored whether or not it was sent. commit writes
        // synchronously, before the dialog goes away.
        SharedPreferences.Editor editor = getContext()
                .getSharedPreferences("note", Context.MODE_PRIVATE)
                .edit();

        editor.putString("message", noteInput.getText().toString());
        editor.commit();

        super.onDetachedFromWindow();
    }
}
