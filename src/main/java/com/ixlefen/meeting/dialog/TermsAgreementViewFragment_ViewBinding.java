/*
 * Binds the fragment's title and web view fields and routes the close button's taps to onClose.
 * unbind clears both fields and the listener, and throws if the bindings were already cleared.
 */
package com.ixlefen.meeting.dialog;

import ad.jleaveon.v01.R;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TermsAgreementViewFragment_ViewBinding implements Unbinder {
  private TermsAgreementViewFragment target;

  private View closeView;

  public TermsAgreementViewFragment_ViewBinding(final TermsAgreementViewFragment target,
      View source) {
    this.target = target;

    View view;
    target.m_tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'm_tvTitle'", TextView.class);
    // The web view's id is wbContent; the lookup throws with a message naming m_wvContent if the
    // view is absent or not a WebView.
    target.m_wvContent = Utils.findRequiredViewAsType(source, R.id.wbContent, "field 'm_wvContent'", WebView.class);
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
    TermsAgreementViewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_tvTitle = null;
    target.m_wvContent = null;

    closeView.setOnClickListener(null);
    closeView = null;
  }
}
