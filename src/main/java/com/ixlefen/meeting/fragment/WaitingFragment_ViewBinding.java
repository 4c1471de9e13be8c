/*
 * Binds WaitingFragment's country spinner by id and sets a debouncing click listener on the close
 * button that calls onClose. unbind() nulls the spinner field, removes that listener and drops the
 * kept view; it throws IllegalStateException if called a second time.
 */
package com.ixlefen.meeting.fragment;

import ad.jleaveon.v01.R;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WaitingFragment_ViewBinding implements Unbinder {
  private WaitingFragment target;

  private View closeView;

  public WaitingFragment_ViewBinding(final WaitingFragment target, View source) {
    this.target = target;

    View view;
    target.mSpCountries = Utils.findRequiredViewAsType(source, R.id.spCountry, "field 'mSpCountries'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.btClose, "method 'onClose'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClose();
      }
    });
  }

  @Override
  public void unbind() {
    WaitingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, which is what makes a second unbind() fail above.
    this.target = null;

    target.mSpCountries = null;

    closeView.setOnClickListener(null);
    closeView = null;
  }
}
