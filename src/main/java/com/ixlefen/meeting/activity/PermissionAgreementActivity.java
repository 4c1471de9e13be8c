/*
 * Shows a permission agreement screen with three collapsible sections: phone, account and
 * location. Tapping a section header toggles its content panel, swaps its arrow image and changes
 * the header background. Agreeing returns RESULT_OK to the caller and finishes the activity.
 * Quitting and pressing Back both bring up the home screen and leave this activity unfinished.
 * Every handler reads fields that ButterKnife.bind fills in onCreate.
 */
package com.ixlefen.meeting.activity;

import ad.jleaveon.v01.R;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class PermissionAgreementActivity extends AppCompatActivity {

    /**
     * Arrow images for the three sections, switched between the up and down drawables as each
     * section opens and closes.
     */
    @BindView(R.id.ivPhoneArrow)
    ImageView m_ivPhoneArrow;
    @BindView(R.id.ivAccountArrow)
    ImageView m_ivAccountArrow;
    @BindView(R.id.ivLocationArrow)
    ImageView m_ivLocationArrow;

    /**
     * Clickable header rows; each one's background changes between the expanded-top and collapsed
     * border shapes.
     */
    @BindView(R.id.llPhone)
    LinearLayout m_llPhone;
    @BindView(R.id.llAccount)
    LinearLayout m_llAccount;
    @BindView(R.id.llLocation)
    LinearLayout m_llLocation;

    /**
     * Content panels; their visibility is the only state the toggle handlers read to decide which
     * way to switch.
     */
    @BindView(R.id.llPhoneContent)
    LinearLayout m_llPhoneContent;
    @BindView(R.id.llAccountContent)
    LinearLayout m_llAccountContent;
    @BindView(R.id.llLocationContent)
    LinearLayout m_llLocationContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_agreement);
        // Must run after setContentView because it looks views up in the inflated layout; the
        // fields stay null until this call.
        ButterKnife.bind(this);
    }

    /**
     * Only GONE counts as collapsed: a panel that is VISIBLE or INVISIBLE is treated as open and
     * is set to GONE.
     */
    @OnClick(R.id.llPhone)
    public void onPhone(){
        if (m_llPhoneContent.getVisibility() == View.GONE){
            m_llPhoneContent.setVisibility(View.VISIBLE);
            m_ivPhoneArrow.setImageResource(R.drawable.permission_arrow_up);
            m_llPhone.setBackgroundResource(R.drawable.permission_gray_border_rect_expanded_top);
        }
        else{
            m_llPhoneContent.setVisibility(View.GONE);

            m_ivPhoneArrow.setImageResource(R.drawable.permission_arrow_down);
            m_llPhone.setBackgroundResource(R.drawable.permission_gray_border_rect_collapsed);
        }
    }

    @OnClick(R.id.llAccount)
    public void onAccount(){
        if (m_llAccountContent.getVisibility() == View.GONE){
            m_llAccountContent.setVisibility(View.VISIBLE);
            m_ivAccountArrow.setImageResource(R.drawable.permission_arrow_up);
            m_llAccount.setBackgroundResource(R.drawable.permission_gray_border_rect_expanded_top);
        }
        else{
            m_llAccountContent.setVisibility(View.GONE);
            m_ivAccountArrow.setImageResource(R.drawable.permission_arrow_down);
            m_llAccount.setBackgroundResource(R.drawable.permission_gray_border_rect_collapsed);
        }
    }

    @OnClick(R.id.llLocation)
    public void onLocation(){
        if (m_llLocationContent.getVisibility() == View.GONE){
            m_llLocationContent.setVisibility(View.VISIBLE);
            m_ivLocationArrow.setImageResource(R.drawable.permission_arrow_up);
            m_llLocation.setBackgroundResource(R.drawable.permission_gray_border_rect_expanded_top);
        }
        else{
            m_llLocationContent.setVisibility(View.GONE);
            m_ivLocationArrow.setImageResource(R.drawable.permission_arrow_down);
             m_llLocation.setBackgroundResource(R.drawable.permission_gray_border_rect_collapsed);
        }
    }

    // Back does not close the screen; it sends the user to the home screen.
    @Override
    public void onBackPressed() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        // The home screen is started as a new task and this activity is not finished, so it stays
        // on its task's back stack.
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    @OnClick(R.id.btAgree)
    public void onAgree(){
        // The result must be set before finish() so the caller receives RESULT_OK in
        // onActivityResult.
        setResult(RESULT_OK);
        finish();
    }

    @OnClick(R.id.llQuit)
    public void onQuit(){
        // Same home-screen intent as onBackPressed; no result is set, so the caller never receives
        // RESULT_OK from this path.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }
}
