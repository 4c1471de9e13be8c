/*
 * Binds MessageDropdownMenuFragment to its inflated menu layout and releases it again. Five
 * fragment fields are filled, either with findRequiredViewAsType or by casting a view that was
 * already found. Eight clickable views get debouncing listeners that call the matching fragment
 * methods, and these views are kept in fields so unbind can detach them. A missing id or a view of
 * the wrong type throws during construction. unbind nulls the fragment's fields and listeners, and
 * a second call throws IllegalStateException.
 */
package com.ixlefen.meeting.fragment;

import ad.jleaveon.v01.R;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MessageDropdownMenuFragment_ViewBinding implements Unbinder {
  private MessageDropdownMenuFragment target;

  private View viewAddFriend;

  private View viewUserBlock;

  private View viewMsgDelete;

  private View viewMsgSend;

  private View viewVideoCall;

  private View viewFragment;

  private View viewReport;

  private View viewSendPhoto;

  /**
   * target is never reassigned here, so the anonymous listeners can capture the parameter
   * directly.
   */
  public MessageDropdownMenuFragment_ViewBinding(MessageDropdownMenuFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType both finds the view and checks it is a TextView, and throws if either
    // step fails.
    target.m_tvAddFriend = Utils.findRequiredViewAsType(source, R.id.tvAddFriend, "field 'm_tvAddFriend'", TextView.class);
    target.m_tvUserBlock = Utils.findRequiredViewAsType(source, R.id.tvUserBlock, "field 'm_tvUserBlock'", TextView.class);
    // btAddFriend is both a field and a click target, so the single view found is cast for the
    // field and also given the listener.
    view = Utils.findRequiredView(source, R.id.btAddFriend, "field 'm_btAddFriend' and method 'onAddFriend'");
    target.m_btAddFriend = Utils.castView(view, R.id.btAddFriend, "field 'm_btAddFriend'", ImageButton.class);
    viewAddFriend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddFriend();
      }
    });
    view = Utils.findRequiredView(source, R.id.btUserBlock, "field 'm_btUserBlock' and method 'onUserBlock'");
    target.m_btUserBlock = Utils.castView(view, R.id.btUserBlock, "field 'm_btUserBlock'", ImageButton.class);
    viewUserBlock = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUserBlock();
      }
    });
    // llReport is bound only as a field; the report click goes to the separate btReport view bound
    // below.
    target.m_llReport = Utils.findRequiredViewAsType(source, R.id.llReport, "field 'm_llReport'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btMsgDelete, "method 'onMsgDelete'");
    viewMsgDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMsgDelete();
      }
    });
    view = Utils.findRequiredView(source, R.id.btMsgSend, "method 'onMsgSend'");
    viewMsgSend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMsgSend();
      }
    });
    view = Utils.findRequiredView(source, R.id.btVideoCall, "method 'onVideoCall'");
    viewVideoCall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onVideoCall();
      }
    });
    // vwFragment is the area around the menu, and its click runs onViewClick, which pops the
    // fragment.
    view = Utils.findRequiredView(source, R.id.vwFragment, "method 'onViewClick'");
    viewFragment = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btReport, "method 'onReportClick'");
    viewReport = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReportClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btSendPhoto, "method 'onSendPhotoClick'");
    viewSendPhoto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSendPhotoClick();
      }
    });
  }

  @Override
  public void unbind() {
    MessageDropdownMenuFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's view fields stops it from keeping references to views it no longer
    // shows.
    target.m_tvAddFriend = null;
    target.m_tvUserBlock = null;
    target.m_btAddFriend = null;
    target.m_btUserBlock = null;
    target.m_llReport = null;

    // Detaching each listener breaks the chain from the views back to the fragment they call.
    viewAddFriend.setOnClickListener(null);
    viewAddFriend = null;
    viewUserBlock.setOnClickListener(null);
    viewUserBlock = null;
    viewMsgDelete.setOnClickListener(null);
    viewMsgDelete = null;
    viewMsgSend.setOnClickListener(null);
    viewMsgSend = null;
    viewVideoCall.setOnClickListener(null);
    viewVideoCall = null;
    viewFragment.setOnClickListener(null);
    viewFragment = null;
    viewReport.setOnClickListener(null);
    viewReport = null;
    viewSendPhoto.setOnClickListener(null);
    viewSendPhoto = null;
  }
}
