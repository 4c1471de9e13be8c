/*
 * Links ProfileEventDialog's three hint text views and toggle button to the layout, and routes
 * taps on the toggle, profile and close buttons to the dialog's handlers. Each view is found under
 * the source view given to bind. A missing id or wrong type ends in an exception naming the field
 * or method. The views that carry listeners are kept so unbind can detach them after clearing the
 * dialog's fields.
 */
package com.ixlefen.meeting.dialog;

import ad.jleaveon.v01.R;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ProfileEventDialog_ViewBinding implements Unbinder {
  private ProfileEventDialog target;

  private View dontShowTodayView;

  private View gotoProfileView;

  private View closeView;

  public ProfileEventDialog_ViewBinding(final ProfileEventDialog target, View source) {
    this.target = target;

    View view;
    target.m_tvHint1 = Utils.findRequiredViewAsType(source, R.id.tvHint1, "field 'm_tvHint1'", TextView.class);
    target.m_tvHint2 = Utils.findRequiredViewAsType(source, R.id.tvHint2, "field 'm_tvHint2'", TextView.class);
    target.m_tvHint3 = Utils.findRequiredViewAsType(source, R.id.tvHint3, "field 'm_tvHint3'", TextView.class);
    // The toggle is both stored as a field and given a listener, so one lookup serves both.
    view = Utils.findRequiredView(source, R.id.btDontShowToday, "field 'm_btDontShowToday' and method 'onDontShowToday'");
    target.m_btDontShowToday = Utils.castView(view, R.id.btDontShowToday, "field 'm_btDontShowToday'", Button.class);
    dontShowTodayView = view;
    // A debouncing listener ignores further clicks until the first one has been handled, so one
    // quick double tap does not flip the toggle twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDontShowToday();
      }
    });
    view = Utils.findRequiredView(source, R.id.btGotoProfile, "method 'onGotoProfile'");
    gotoProfileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGotoProfile();
      }
    });
    view = Utils.findRequiredView(source, R.id.btClose, "method 'onClose'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClose();
      }
    });
  }

  @Override
  public void unbind() {
    ProfileEventDialog target = this.target;
    // Calling unbind a second time throws rather than detaching the listeners again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_tvHint1 = null;
    target.m_tvHint2 = null;
    target.m_tvHint3 = null;
    target.m_btDontShowToday = null;

    dontShowTodayView.setOnClickListener(null);
    dontShowTodayView = null;
    gotoProfileView.setOnClickListener(null);
    gotoProfileView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
