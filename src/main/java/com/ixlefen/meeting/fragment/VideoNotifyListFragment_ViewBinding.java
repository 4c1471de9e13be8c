/*
 * Connects VideoNotifyListFragment to its layout. The swipe-refresh layout and list are stored in
 * the fragment's fields, and four views get click listeners that call onClose, onViewClick,
 * onReadAll and onDeleteAll. Each clicked view is also kept here so unbind() can remove its
 * listener. The listeners are DebouncingOnClickListener instances, which ignore a repeat click
 * that arrives before the main thread has processed the first one.
 */
package com.ixlefen.meeting.fragment;

import ad.jleaveon.v01.R;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class VideoNotifyListFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind(); a second unbind() detects this and throws.
   */
  private VideoNotifyListFragment target;

  private View closeView;

  private View fragmentView;

  private View readAllView;

  private View deleteAllView;

  public VideoNotifyListFragment_ViewBinding(final VideoNotifyListFragment target, View source) {
    this.target = target;

    // view is reused for each clickable lookup; the field it is copied to is what unbind() uses.
    View view;
    target.m_srLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'm_srLayout'", SwipeRefreshLayout.class);
    target.m_rvVideoNotify = Utils.findRequiredViewAsType(source, R.id.rvVideoNotify, "field 'm_rvVideoNotify'", RecyclerView.class);
    // Views bound only to methods are found without a cast, since only setOnClickListener is
    // needed on them.
    view = Utils.findRequiredView(source, R.id.ivClose, "method 'onClose'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.vwFragment, "method 'onViewClick'");
    fragmentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btReadAll, "method 'onReadAll'");
    readAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onReadAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.btDeleteAll, "method 'onDeleteAll'");
    deleteAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDeleteAll();
      }
    });
  }

  @Override
  public void unbind() {
    VideoNotifyListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so a repeat call fails at the check.
    this.target = null;

    target.m_srLayout = null;
    target.m_rvVideoNotify = null;

    // Listeners are removed because each one captures the fragment; the fragment itself holds none
    // of these four views.
    closeView.setOnClickListener(null);
    closeView = null;
    fragmentView.setOnClickListener(null);
    fragmentView = null;
    readAllView.setOnClickListener(null);
    readAllView = null;
    deleteAllView.setOnClickListener(null);
    deleteAllView = null;
  }
}
