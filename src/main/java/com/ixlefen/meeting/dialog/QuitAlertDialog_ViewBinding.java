/*
 * Binds QuitAlertDialog's title view and sends taps on OK and Cancel to its single onClick method.
 * The tapped view is passed along so the dialog can branch on its id. unbind clears the title
 * field and both listeners, and throws if called a second time.
 */
package com.ixlefen.meeting.dialog;

import ad.jleaveon.v01.R;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class QuitAlertDialog_ViewBinding implements Unbinder {
  private QuitAlertDialog target;

  private View okView;

  private View cancelView;

  public QuitAlertDialog_ViewBinding(final QuitAlertDialog target, View source) {
    this.target = target;

    View view;
    target.m_tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'm_tvTitle'", TextView.class);
    // Both buttons are required; a layout missing either one makes binding throw with a message
    // naming onClick.
    view = Utils.findRequiredView(source, R.id.btOk, "method 'onClick'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btCancel, "method 'onClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    QuitAlertDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_tvTitle = null;

    okView.setOnClickListener(null);
    okView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
