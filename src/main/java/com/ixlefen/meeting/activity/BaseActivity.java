package com.ixlefen.meeting.activity;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Common base of the app's AppCompat screens: the action bar's title and the up button.
 */
public class BaseActivity extends AppCompatActivity {

    /** Shows the screen's title on its action bar, if it has one. */
    protected void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(getTitle());
        }
    }

    /** Runs once the layout and the toolbar are set. */
    protected void initCommon() {
        setupActionBar();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
