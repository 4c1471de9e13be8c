/*
 * Shows a dialog inviting the user to upload a profile photo for points, with close, go-to-profile
 * and a "don't show today" toggle. The constructor inflates the layout, binds views under the
 * content layout and fills the three hint texts. The texts are in Korean or English, chosen from
 * the server_lang string, and include the current user's event point count. The toggle only flips
 * a flag and its check icon. When the window is detached with the flag on, a time one day ahead is
 * saved to preferences and an AckEvent is posted.
 */
package com.ixlefen.meeting.dialog;

import ad.jleaveon.v01.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.model.Events;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;

public class ProfileEventDialog extends BaseDialog {
    @BindView(R.id.tvHint1) TextView m_tvHint1;
    @BindView(R.id.tvHint2) TextView m_tvHint2;
    @BindView(R.id.tvHint3) TextView m_tvHint3;
    @BindView(R.id.btDontShowToday) Button m_btDontShowToday;

    /**
     * Starts off, flips with each tap on the toggle, and is read only when the window is detached.
     */
    boolean dontShowToday = false;

    public ProfileEventDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_profile_event);
        // Binding must come before updateHints, which writes into the bound text views.
        ButterKnife.bind(this, findViewById(R.id.rlDialogContent));

        updateHints();
    }

    public static ProfileEventDialog show(Context context) {
        ProfileEventDialog dlg = new ProfileEventDialog(context);
        WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        dlg.getWindow().setAttributes(params);
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();

        return dlg;
    }

    @OnClick(R.id.btClose) void onClose() {
        dismiss();
    }
    @OnClick(R.id.btDontShowToday) void onDontShowToday() {
        dontShowToday = !dontShowToday;
        // The check icon goes in the right compound-drawable slot; the left, top and bottom slots
        // are cleared.
        m_btDontShowToday.setCompoundDrawablesWithIntrinsicBounds(0, 0, (dontShowToday) ? R.drawable.ic_check_rect_on : R.drawable.ic_check_rect_off, 0);
    }
    @OnClick(R.id.btGotoProfile) void onGotoProfile() {
        // Dismissal is requested before the TypingEvent reaches its subscribers.
        dismiss();
        EventBus.getDefault().post(new Events.TypingEvent());
    }

    @Override
    protected void onStart() {
        super.onStart();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onDetachedFromWindow() {
        // Both dismissal and cancellation end with the window detached, so the choice is saved
        // however the dialog closes; two taps leave the flag off and nothing is stored.
        if(dontShowToday) {
            SharedPreferences prefs = getContext().getSharedPreferences("profile_event_dialog", Context.MODE_PRIVATE);
            // Current epoch milliseconds plus 86,400,000 (24 × 60 × 60 × 1000); for example
            // 1,000,000,000,000 becomes 1,000,086,400,000.
            long day = Calendar.getInstance().getTimeInMillis() + 24 * 60 * 60 * 1000L;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("day_after", day);
            // commit writes synchronously, so the value is stored before the event is posted.
            editor.commit();

            EventBus.getDefault().post(new Events.AckEvent());
        }
        super.onDetachedFromWindow();
    }

    /**
     * Builds each hint from styled spans: each SpanUtils style call applies to the text appended
     * just before it. Sizes pass through SizeUtils.dp2px so they scale with screen density. The
     * language test is an exact match on server_lang; any value other than korean gets the English
     * texts.
     */
    void updateHints() {
        MyApplication app = (MyApplication)getContext().getApplicationContext();
        if(getContext().getString(R.string.server_lang).equals("korean")) {
            // The point count is formatted with %d, so profileEventPoint must hold a whole number;
            // a value of 500 puts "500" at the start of the bold 30dp second line.
            m_tvHint1.setText(
                    new SpanUtils()
                    .append("지금 ")
                    .setForegroundColor(Color.WHITE)
                    .setFontSize(SizeUtils.dp2px(20))
                    .append("프로필 사진")
                    .setBold()
                    .setForegroundColor(Color.WHITE)
                    .setFontSize(SizeUtils.dp2px(20))
                    .append("을 ")
                    .setForegroundColor(Color.WHITE)
                    .setFontSize(SizeUtils.dp2px(20))
                    .append("등록")
                    .setForegroundColor(Color.WHITE)
                    .setBold()
                    .setFontSize(SizeUtils.dp2px(20))
                    .append("하면")
                    .setForegroundColor(Color.WHITE)
                    .setFontSize(SizeUtils.dp2px(20))
                    .appendLine()
                    .append(String.format("%d포인트 적립!", app.currentUser.profileEventPoint))
                    .setForegroundColor(Color.WHITE)
                    .setBold()
                    .setFontSize(SizeUtils.dp2px(30))
                    .create());
            m_tvHint2.setText(
                    new SpanUtils()
                    .append("LUCKY! 찬스")
                    .setFontSize(SizeUtils.dp2px(20))
                    .setBold()
                    .append("를 놓치지 마세요")
                    .setFontSize(SizeUtils.dp2px(20))
                    .create());
            m_tvHint3.setText(
                    new SpanUtils()
                    .appendLine("사진 업로드 후 잠시만 기다려주세요")
                    .setFontSize(SizeUtils.dp2px(12))
                    .append("사진은 ")
                    .setFontSize(SizeUtils.dp2px(12))
                    .append("승인 완료시에만 포인트가 적립")
                    .setFontSize(SizeUtils.dp2px(12))
                    .setBold()
                    .append("됩니다.")
                    .setFontSize(SizeUtils.dp2px(12))
                    .create());
        }
        else {
            // Unlike the Korean branch, the first line's parts set no font size and use the text
            // view's own size; only the point line is 30dp, so 500 becomes "500 POINT!".
            m_tvHint1.setText(
                    new SpanUtils()
                            .append("Upload your ")
                            .setForegroundColor(Color.WHITE)
                            .append("photo")
                            .setBold()
                            .setForegroundColor(Color.WHITE)
                            .append(" and get ")
                            .setForegroundColor(Color.WHITE)
                            .append("free points.")
                            .setBold()
                            .setForegroundColor(Color.WHITE)
                            .appendLine()
                            .append(String.format("%d POINT!", app.currentUser.profileEventPoint))
                            .setForegroundColor(Color.WHITE)
                            .setBold()
                            .setFontSize(SizeUtils.dp2px(30))
                            .create());
            m_tvHint2.setText(
                    new SpanUtils()
                            .append("LUCK! ")
                            .setFontSize(SizeUtils.dp2px(20))
                            .setBold()
                            .append("Don't miss your chance.")
                            .setFontSize(SizeUtils.dp2px(20))
                            .create());
            m_tvHint3.setText(
                    new SpanUtils()
                            .appendLine("Please upload your photo.")
                            .setFontSize(SizeUtils.dp2px(12))
                            .append("You will be awarded after a while.")
                            .setFontSize(SizeUtils.dp2px(12))
                            .create());
        }
    }
}
