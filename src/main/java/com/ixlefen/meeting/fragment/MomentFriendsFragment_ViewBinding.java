/*
 * Assigns MomentFriendsFragment's progress bar, swipe-refresh layout and list from the inflated
 * view by id, failing if any is missing or of the wrong type, and clears them again in unbind().
 * No listeners are installed, so unbind() only nulls fields; a second call throws
 * IllegalStateException.
 */
package com.ixlefen.meeting.fragment;

import ad.jleaveon.v01.R;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MomentFriendsFragment_ViewBinding implements Unbinder {
  private MomentFriendsFragment target;

  public MomentFriendsFragment_ViewBinding(MomentFriendsFragment target, View source) {
    this.target = target;

    target.pbLoading = Utils.findRequiredViewAsType(source, R.id.pbLoading, "field 'pbLoading'", ProgressBar.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MomentFriendsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first so a repeated unbind() hits the check above.
    this.target = null;

    target.pbLoading = null;
    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
  }
}
