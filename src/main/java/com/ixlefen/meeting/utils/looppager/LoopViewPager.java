/*
 * startAutoScroll stores the interval and posts one runnable. The runnable moves the pager one
 * page on and posts itself again, so it keeps running until onDetachedFromWindow removes it.
 */
package com.ixlefen.meeting.utils.looppager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that can page by itself: auto-scroll moves one page on at each interval and wraps
 * from the last page back to the first.
 */
public class LoopViewPager extends ViewPager {
    private int interval = 0;

    private final Runnable scroller = new Runnable() {
        @Override
        public void run() {
            // A missing or empty adapter skips the move but still reschedules the runnable.
            int count = getAdapter() == null ? 0 : getAdapter().getCount();
            if (count > 0) {
                // The modulo makes the pager wrap. For example, with 5 pages and item 4 current,
                // (4 + 1) % 5 = 0.
                setCurrentItem((getCurrentItem() + 1) % count, true);
            }
            postDelayed(this, interval);
        }
    };

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll(int intervalMs) {
        interval = intervalMs;
        // Removing any pending runnable first means a second call replaces the schedule instead of
        // adding a second loop.
        removeCallbacks(scroller);
        postDelayed(scroller, intervalMs);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The runnable reposts itself forever, so it is removed here to stop it once the view
        // leaves the window.
        removeCallbacks(scroller);
        super.onDetachedFromWindow();
    }
}
