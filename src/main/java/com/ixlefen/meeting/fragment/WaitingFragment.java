/*
 * Hosts a tabbed pager of ItemListFragment pages, with a country filter spinner, a floating button
 * that calls openRandomSearch(-1) on the MainActivity, and a close button. Spinner selections and
 * page changes both write selectedCountry or pass it into the current page through setCountryCode,
 * while pages built later receive it through newInstance. The pager adapter tracks the current
 * page from setPrimaryItem. onCreateView picks the starting page from whether currentUser.sex is
 * 0.
 */
package com.ixlefen.meeting.fragment;

import ad.jleaveon.v01.R;

import android.graphics.Color;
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
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.adapter.CountryArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class WaitingFragment extends Fragment {

  @BindView(R.id.spCountry)
  Spinner mSpCountries;

  MyApplication app;
  MainActivity mainActivity;
  WaitingPagerAdapter pagerAdapter;
  private ViewPager viewPager;

  /**
   * Empty means no country filter; otherwise it holds an entry of R.array.country_codes.
   */
  String  selectedCountry = "";

  @Override
  public View onCreateView (
      LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_waiting, container, false);

    ButterKnife.bind(this, view);

    app = (MyApplication)getContext().getApplicationContext();
    mainActivity = (MainActivity)getActivity();

    Toolbar toolbar = view.findViewById(R.id.toolbar);
    mainActivity.setupActionBar(toolbar, false);

    pagerAdapter = new WaitingPagerAdapter(getChildFragmentManager());

    viewPager = view.findViewById(R.id.container);
    viewPager.setAdapter(pagerAdapter);

    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrollStateChanged(int state) {
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        // Both this listener and the spinner's listener send selectedCountry to whichever page is
        // current, so a page swiped to after a country change also gets the filter.
        if (pagerAdapter.getCurrentFragment() != null) {
          pagerAdapter.getCurrentFragment().setCountryCode(selectedCountry);
        }
      }
    });

    TabLayout tabLayout = view.findViewById(R.id.tabs);
    tabLayout.setupWithViewPager(viewPager);

    FloatingActionButton fab = view.findViewById(R.id.fab);
    fab.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick (View view) {
        mainActivity.openRandomSearch(-1);
      }
    });
    fab.setVisibility(app.currentUser.country.equals("ch")? View.GONE : View.VISIBLE);

    // Page 2 when currentUser.sex is 0, otherwise page 1; because getItem passes position - 1,
    // these pages are created with 1 and 0.
    viewPager.setCurrentItem(app.currentUser.sex == 0? 2 : 1);

    String[] countryNames = getContext().getResources().getStringArray(R.array.country_names);

    ArrayList<String> countryItems = new ArrayList<>(Arrays.asList(countryNames));
    // The entry inserted at index 0 shifts every country one place, so the listener below maps
    // spinner position p to country_codes[p - 1]; for example, position 3 picks code index 2.
    countryItems.add(0, getString(R.string.wf_all_country));

    CountryArrayAdapter adapter = new CountryArrayAdapter(getContext(), R.layout.grid_item_spinner_country_wf, countryItems);
    mSpCountries.setAdapter(adapter);
    mSpCountries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected (AdapterView<?> parent, View view, int position, long id) {
        // When no row view is passed, the selection is ignored and selectedCountry keeps its old
        // value.
        if (view != null) {
          // the first entry stands for all countries
          if (position > 0) {
            String[] countryCodes = getContext().getResources().getStringArray(R.array.country_codes);

            selectedCountry = countryCodes[position - 1];
          } else {
            selectedCountry = "";
          }

          if (pagerAdapter.getCurrentFragment() != null) {
            pagerAdapter.getCurrentFragment().setCountryCode(selectedCountry);
          }

          ((TextView) view.findViewById(R.id.country_name)).setTextColor(Color.WHITE);
        }
      }

      @Override
      public void onNothingSelected (AdapterView<?> parent) {

      }
    });

    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @OnClick(R.id.btClose)
  void onClose() {
    mainActivity.popFragmentBackStack();
  }

  /**
   * The current page is the fragment last passed to setPrimaryItem(container, position, object),
   * and it stays null until that happens.
   */
  public class WaitingPagerAdapter extends FragmentStatePagerAdapter {

    ItemListFragment currentFragment;
    /**
     * Loaded once from R.array.wfPageTitles; its length is the page count.
     */
    String[] titles = null;

    public WaitingPagerAdapter (FragmentManager fm) {
      super(fm);

      titles = mainActivity.getResources().getStringArray(R.array.wfPageTitles);
    }

    @Override
    public Fragment getItem(int position) {
      // Position is shifted by one, so pages 0, 1 and 2 pass -1, 0 and 1, each with the country
      // selected when the page is built.
      return ItemListFragment.newInstance(position - 1, selectedCountry);
    }

    @Override
    public int getCount() {
      return titles.length;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
      // The cast holds because getItem only creates ItemListFragment pages.
      currentFragment = (ItemListFragment) object;

      super.setPrimaryItem(container, position, object);
    }

    public ItemListFragment getCurrentFragment() {
      return currentFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      // Positions past the end of the title array get no title.
      if (position < titles.length) {
        return titles[position];
      } else {
        return null;
      }
    }
  }
}
