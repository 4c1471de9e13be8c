/*
 * Holds the user on a consent screen until four required terms are accepted, with push
 * notifications as an optional extra, then returns RESULT_OK to the caller. ButterKnife binds the
 * views in onCreate and routes clicks to the handlers. The agree-all box and the four term boxes
 * keep each other in sync, and the handlers enable the start button only while all four terms are
 * checked. The push box only swaps an icon and shows a short tooltip; its state is copied to the
 * shared current user when start is pressed. Back and the quit row open the home screen, leaving
 * this screen in place without a result.
 */
package com.ixlefen.meeting.activity;

import ad.jleaveon.v01.R;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.dialog.TermsAgreementViewFragment;

import ui.tooltip.view.popup.Tooltip;

public class TermsAgreementActivity extends AppCompatActivity {

    @BindView(R.id.cbAgreeAll)
    CheckBox m_cbAgreeAll;

    @BindView(R.id.cbAgreeUsage)
    CheckBox m_cbUsageAgreement;

    @BindView(R.id.cbAgreePrivacy)
    CheckBox m_cbPrivacyPolicy;

    @BindView(R.id.cbAgreeLocation)
    CheckBox m_cbLocationService;

    @BindView(R.id.cbAgreePhone)
    CheckBox m_cbOperatorAccess;

    @BindView(R.id.ivAgreePush)
    ImageView m_ivAgreePush;

    @BindView(R.id.cbAgreePush)
    CheckBox m_cbAgreePush;

    @BindView(R.id.btAgreeAndStart)
    Button m_btAgreeAndStart;

    @OnClick(R.id.cbAgreeAll)
    public void onAgreeAllClick() {
        // Reads the agree-all box after the click has toggled it. Checking it enables start and
        // ticks all four terms; unchecking it disables start and clears them. The push box is
        // never changed here.
        m_btAgreeAndStart.setEnabled(m_cbAgreeAll.isChecked());
        m_cbUsageAgreement.setChecked(m_cbAgreeAll.isChecked());
        m_cbPrivacyPolicy.setChecked(m_cbAgreeAll.isChecked());
        m_cbLocationService.setChecked(m_cbAgreeAll.isChecked());
        m_cbOperatorAccess.setChecked(m_cbAgreeAll.isChecked());
    }

    @OnClick({R.id.cbAgreeUsage, R.id.cbAgreePrivacy, R.id.cbAgreeLocation, R.id.cbAgreePhone})
    public void onTermsClick() {
        // All four term boxes share this handler, so the result is recomputed from every state,
        // not from the box that was clicked. For example, three checked gives false.
        m_btAgreeAndStart.setEnabled(m_cbUsageAgreement.isChecked() && m_cbPrivacyPolicy.isChecked() && m_cbLocationService.isChecked() && m_cbOperatorAccess.isChecked());
        // The same check is mirrored into agree-all, so unchecking any one term also unchecks it.
        m_cbAgreeAll.setChecked(m_cbUsageAgreement.isChecked() && m_cbPrivacyPolicy.isChecked() && m_cbLocationService.isChecked() && m_cbOperatorAccess.isChecked());
    }

    @OnClick(R.id.cbAgreePush)
    public void onAgreePush() {
        // The icon follows the box on every click, including when it is unchecked.
        m_ivAgreePush.setImageResource(m_cbAgreePush.isChecked() ? R.drawable.permission_check_on : R.drawable.permission_check_off);
        if (m_cbAgreePush.isChecked()) {
            // Builds a tooltip above the push icon showing the app name, the current time and the
            // event text, each at 12sp bold.
            final Tooltip popup = new Tooltip.Builder(this)
                    .anchorView(m_ivAgreePush)
                    .backgroundColor(0xb0000000)
                    .arrowColor(0xb0000000)
                    .cornerRadius(20.0f)
                    .text(new SpanUtils()
                    .appendLine(String.format("[%s]", getString(R.string.app_name))).setFontSize(SizeUtils.sp2px(12)).setBold()
                    .appendLine(TimeUtils.getNowString()).setFontSize(SizeUtils.sp2px(12)).setBold()
                    .append(getString(R.string.terms_event_push_3)).setFontSize(SizeUtils.sp2px(12)).setBold().setForegroundColor(0xffffEE00)
                    .create())
                    .textColor(Color.WHITE)
                    .gravity(Gravity.TOP)
                    .build();
            popup.show();
            // Posts the dismiss to the main looper after 3000 ms. Unchecking the box sooner does
            // not close the tooltip early.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    popup.dismiss();
                }
            }, 3000);
        }
    }

    @OnClick(R.id.btAgreeAndStart)
    public void onAgreeAndStart() {
        ((MyApplication)getApplicationContext()).currentUser.notifyPush = m_cbAgreePush.isChecked();
        // Only the handlers above enable this button, and they do so only when all four terms are
        // checked. The push choice has just been stored on the application's user.
        setResult(RESULT_OK);
        finish();
    }

    @OnClick(R.id.btnShowUsageTerms)
    public void onShowUsageTerms() {
        // Each view-terms button passes its own index to the dialog fragment: 0 usage, 1 privacy,
        // 2 location, 3 phone.
        TermsAgreementViewFragment.newInstance(0).show(getFragmentManager(), null);
    }

    @OnClick(R.id.btnShowPrivacyTerms)
    public void onShowPrivacyTerms() {
        TermsAgreementViewFragment.newInstance(1).show(getFragmentManager(), null);
    }

    @OnClick(R.id.btnShowLocationTerms)
    public void onShowLocationTerms() {
        TermsAgreementViewFragment.newInstance(2).show(getFragmentManager(), null);
    }

    @OnClick(R.id.btnShowPhoneTerms)
    public void onShowPhoneTerms() {
        TermsAgreementViewFragment.newInstance(3).show(getFragmentManager(), null);
    }

    @OnClick(R.id.llQuit)
    public void onQuit() {
        // Starts the home screen in a new task instead of finishing, so the caller gets no result.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_agreement);
        // Must come after setContentView, because binding looks the views up in the inflated
        // layout.
        ButterKnife.bind(this);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back, which would finish the screen, with the same home intent as
        // onQuit.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
