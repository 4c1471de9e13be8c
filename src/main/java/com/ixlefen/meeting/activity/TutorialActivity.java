/*
 * Shows five guide images in a looping, auto-scrolling pager with a dot indicator, and closes when
 * the start button is pressed. The inner adapter inflates one page per position and adds it to the
 * pager, using the page view itself as the key object. On destroy, whatever caused it, the current
 * time plus one day is saved to the tutorial preferences.
 */
package com.ixlefen.meeting.activity;

import ad.jleaveon.v01.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ixlefen.meeting.utils.looppager.LoopViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Calendar;

public class TutorialActivity extends BaseActivity {
    /**
     * Page order and count come from this array; both getCount and instantiateItem index it.
     */
    private static final int[] guideImages = new int[] { R.drawable.guide_0, R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3, R.drawable.guide_4 };
    private TutorialPagerAdapter pagerAdapter;
    private LoopViewPager viewPager;
    private CirclePageIndicator indicator;

    private class TutorialPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        public TutorialPagerAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        /**
         * No pager state is saved or restored, so pages are rebuilt from their position alone.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Inflated without a parent; the addView below attaches it at index 0.
            View view = layoutInflater.inflate(R.layout.fragment_tutorial, null);
            ImageView imageView = view.findViewById(R.id.section_label);
            // The position is used directly as an array index, so it must stay within 0..4 for the
            // five images.
            imageView.setImageResource(guideImages[position]);
            ((ViewPager)container).addView(view, 0);
            return view;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // This holds because instantiateItem returns the page view as its key.
            return view == object;
        }

        @Override
        public int getCount() {
            return guideImages.length;
        }

        @Override
        public void finishUpdate(View container) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        pagerAdapter = new TutorialPagerAdapter(getApplicationContext());
        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        indicator = findViewById(R.id.indicator);
        // The indicator is attached after the adapter is set, because it reads the pager's adapter
        // to draw its dots.
        indicator.setViewPager(viewPager);

        // Advances one page every 5000 ms.
        viewPager.startAutoScroll(5000);
        findViewById(R.id.btStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        SharedPreferences sharedPreferences = getSharedPreferences("tutorial", Context.MODE_PRIVATE);
        // Now plus 24 hours in milliseconds. For example, now = 1,000,000 gives 87,400,000.
        long dayAfter = Calendar.getInstance().getTimeInMillis() + DateUtils.DAY_IN_MILLIS;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("day_after", dayAfter);
        // commit writes synchronously before super.onDestroy, so the value is already stored when
        // destruction finishes.
        editor.commit();

        super.onDestroy();
    }
}
