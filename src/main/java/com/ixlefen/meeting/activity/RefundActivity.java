/*
 * Shows a tabbed refund screen using a ViewPager backed by a FragmentPagerAdapter. The tab set
 * depends on whether the server_lang string equals "korean", read once in onCreate before the
 * adapter is built. An action-bar menu item shows the current user's cash, formatted with the
 * default locale.
 */
package com.ixlefen.meeting.activity;

import ad.jleaveon.v01.R;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.fragment.GiftRefundFragment;
import com.ixlefen.meeting.fragment.PaypalRefundFragment;
import com.ixlefen.meeting.fragment.RefundFragment;

import java.text.NumberFormat;

public class RefundActivity extends BaseActivity {

    private MyApplication app;

    private ViewPager viewPager;
    private RefundPagerAdapter pagerAdapter;

    /**
     * Read by the adapter's getItem and getCount, so it must be set before setupViewPager creates
     * the adapter.
     */
    private boolean isKorean;

    /**
     * Null until onCreateOptionsMenu runs; updatePointTitle does nothing while it is null.
     */
    MenuItem pointMenuItem;

    private void setupViewPager() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pagerAdapter = new RefundPagerAdapter(getSupportFragmentManager());

        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Can be called before the menu exists without error; the title is set once the menu is
     * created.
     */
    public void updatePointTitle() {
        if(pointMenuItem != null)
            pointMenuItem.setTitle(NumberFormat.getNumberInstance().format(app.currentUser.cash) + " c");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);

        app = (MyApplication) getApplicationContext();
        // Case-insensitive comparison; putting the literal first avoids a NullPointerException if
        // the string were null.
        isKorean = "korean".equalsIgnoreCase(getString(R.string.server_lang));

        setupViewPager();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_refund, menu);
        // The item is stored and then updated right away, so the title shows the cash as soon as
        // the menu appears.
        pointMenuItem = menu.findItem(R.id.action_point);
        updatePointTitle();
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public class RefundPagerAdapter extends FragmentPagerAdapter {

        public RefundPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // The Korean server gets an extra first tab, shifting the PayPal tab to the end.
        @Override
        public Fragment getItem(int position) {
            // Korean gets refund, gift, PayPal; any other language gets PayPal, gift.
            switch (position) {
                case 0:
                    if (isKorean)
                        return RefundFragment.newInstance();
                    else
                        return PaypalRefundFragment.newInstance();
                case 1 :
                    return GiftRefundFragment.newInstance();
                case 2 :
                    if (isKorean)
                        return PaypalRefundFragment.newInstance();
                    else
                        return null;
            }
            return null;
        }

        @Override
        public int getCount() {
            // With a count of 2, position 2 is never requested, so the null branch in getItem is
            // not reached through the pager.
            return isKorean ? 3 : 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are chosen by position alone, independent of isKorean.
            switch (position) {
                case 0:
                    return getString(R.string.reward_tab_1);
                case 1: return getString(R.string.reward_tab_2);
                case 2: return getString(R.string.reward_tab_3);
                case 3: return getString(R.string.reward_tab_4);
            }
            return null;
        }
    }
}
