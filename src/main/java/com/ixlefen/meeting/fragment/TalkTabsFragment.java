/*
 * Hosts a toolbar, a tab strip bound to a ViewPager, and a floating button that opens
 * CreateTalkActivity. Each tab is a single-column SortedTalkFragment whose sort order comes from
 * its position in TabPagerAdapter. The pages are nested fragments held by the child fragment
 * manager.
 */
package com.ixlefen.meeting.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlefen.meeting.R;
import com.ixlefen.meeting.activity.CreateTalkActivity;
import com.ixlefen.meeting.activity.MainActivity;

public class TalkTabsFragment extends Fragment {

    MainActivity activity;
    private TabPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabs_talk, container, false);

        // Must be assigned before TabPagerAdapter is constructed, because the adapter's titles
        // field reads the activity's resources when it is initialized.
        activity = (MainActivity) getActivity();

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        activity.setupActionBar(toolbar, false);

        // The child fragment manager ties the tab fragments to this fragment's lifecycle.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager = view.findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = view.findViewById(R.id.tabs);
        // setupWithViewPager builds the tabs from the adapter's page count and titles.
        tabLayout.setupWithViewPager(viewPager);

        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), CreateTalkActivity.class);
                startActivity(intent);
            }
        });

        return view;
    }


    /**
     * Titles come from R.array.talk_tab_names, and their order must match the sort mapping in
     * getItem(int) below.
     */
    public class TabPagerAdapter extends FragmentStatePagerAdapter {
        String[] titles = activity.getResources().getStringArray(R.array.talk_tab_names);

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The tab count follows the title array, so an extra title adds a tab that getItem
            // maps to sort 0 unless a case is added.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position < titles.length) {
                return titles[position];
            }
            return null;
        }

        // maps the tab position to the sort order of the talk list
        @Override
        public Fragment getItem(int position) {
            int sort;
            switch (position) {
                // For example, position 1 yields a fragment with sort 5, and position 2 one with
                // sort 1.
                case 0: sort = 0; break;
                case 1: sort = 5; break;
                case 2: sort = 1; break;
                case 3: sort = 2; break;
                case 4: sort = 4; break;
                default: sort = 0; break;
            }
            // FragmentStatePagerAdapter calls this when it needs a page, and each call builds a
            // new one-column fragment.
            return SortedTalkFragment.newInstance(1, sort);
        }
    }
}
