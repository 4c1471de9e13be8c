/*
 * Connects PhotoSelectDialog's fields and click handlers to the views in its layout, and
 * disconnects them again. The constructor looks up each required view under the given source view
 * and stores it in the dialog's field. It also attaches a click listener that forwards to the
 * matching dialog method. unbind reverses all of this and may run only once.
 */
package com.ixlefen.meeting.dialog;

import ad.jleaveon.v01.R;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PhotoSelectDialog_ViewBinding implements Unbinder {
  private PhotoSelectDialog target;

  /**
   * Views that received listeners are kept so unbind can detach them.
   */
  private View cameraView;

  private View gallaryView;

  private View dialogContentView;

  public PhotoSelectDialog_ViewBinding(final PhotoSelectDialog target, View source) {
    this.target = target;

    View view;
    target.m_llButtons = Utils.findRequiredViewAsType(source, R.id.llButtons, "field 'm_llButtons'", LinearLayout.class);
    // findRequiredView throws, with a message naming the field and method, if the layout lacks
    // this id.
    view = Utils.findRequiredView(source, R.id.btCamera, "field 'm_btCamera' and method 'onCamera'");
    target.m_btCamera = Utils.castView(view, R.id.btCamera, "field 'm_btCamera'", ImageButton.class);
    cameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCamera();
      }
    });
    view = Utils.findRequiredView(source, R.id.btGallary, "field 'm_btGallary' and method 'onGallary'");
    target.m_btGallary = Utils.castView(view, R.id.btGallary, "field 'm_btGallary'", ImageButton.class);
    gallaryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGallary();
      }
    });
    // The dialog passes this frame itself as the source, and a view's lookup matches its own id,
    // so this resolves to the source.
    view = Utils.findRequiredView(source, R.id.flDialogContent, "method 'onViewClick'");
    dialogContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick();
      }
    });
  }

  @Override
  public void unbind() {
    PhotoSelectDialog target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_llButtons = null;
    target.m_btCamera = null;
    target.m_btGallary = null;

    cameraView.setOnClickListener(null);
    cameraView = null;
    gallaryView.setOnClickListener(null);
    gallaryView = null;
    dialogContentView.setOnClickListener(null);
    dialogContentView = null;
  }
}
