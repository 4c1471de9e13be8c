/*
 * ButterKnife binding for MessageItemActivity: it finds flEmoticonBg in the given view, assigns it
 * to the activity's field and routes its clicks to onEmoticonBgClick, while unbind clears the
 * field and the listener.
 */
package com.ixlefen.meeting.activity;

import ad.jleaveon.v01.R;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MessageItemActivity_ViewBinding implements Unbinder {
  private MessageItemActivity target;

  private View flEmoticonBgView;

  public MessageItemActivity_ViewBinding(final MessageItemActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with the quoted description when the layout lacks this id.
    view = Utils.findRequiredView(source, R.id.flEmoticonBg, "field 'flEmoticonBg' and method 'onEmoticonBgClick'");
    target.flEmoticonBg = Utils.castView(view, R.id.flEmoticonBg, "field 'flEmoticonBg'", FrameLayout.class);
    flEmoticonBgView = view;
    // DebouncingOnClickListener drops rapid repeat clicks before they reach the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEmoticonBgClick();
      }
    });
  }

  @Override
  public void unbind() {
    MessageItemActivity target = this.target;
    // target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flEmoticonBg = null;

    flEmoticonBgView.setOnClickListener(null);
    flEmoticonBgView = null;
  }
}
