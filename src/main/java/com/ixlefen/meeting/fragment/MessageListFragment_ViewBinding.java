/*
 * Connects the read-all and delete-all buttons to MessageListFragment's onReadAll and onDeleteAll
 * through debouncing click listeners. No fragment fields are set here; both views are kept only so
 * unbind can remove their listeners. A missing button id throws during construction, and a second
 * unbind throws IllegalStateException.
 */
package com.ixlefen.meeting.fragment;

import ad.jleaveon.v01.R;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MessageListFragment_ViewBinding implements Unbinder {
  private MessageListFragment target;

  private View viewReadAll;

  private View viewDeleteAll;

  public MessageListFragment_ViewBinding(final MessageListFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btReadAll, "method 'onReadAll'");
    viewReadAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReadAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.btDeleteAll, "method 'onDeleteAll'");
    viewDeleteAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeleteAll();
      }
    });
  }

  @Override
  public void unbind() {
    MessageListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail fast.
    this.target = null;

    viewReadAll.setOnClickListener(null);
    viewReadAll = null;
    viewDeleteAll.setOnClickListener(null);
    viewDeleteAll = null;
  }
}
