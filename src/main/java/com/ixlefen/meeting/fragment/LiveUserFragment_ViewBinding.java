/*
 * Connects three buttons in a LiveUserFragment's view to its handlers, and later disconnects them.
 * The constructor finds each required view in the source layout and stores the notifications
 * button in the fragment's field. It then gives each view a debouncing click listener that calls
 * onNotifications, onBookmark or onWaitingRoom. The views are kept in fields so unbind can remove
 * the listeners, and unbind works only once.
 */
package com.ixlefen.meeting.fragment;

import ad.jleaveon.v01.R;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LiveUserFragment_ViewBinding implements Unbinder {
  private LiveUserFragment target;

  private View viewNotifications;

  private View viewBookmark;

  private View viewWaitingRoom;

  public LiveUserFragment_ViewBinding(final LiveUserFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from source, and the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.btNotifications, "field 'mBtNotifications' and method 'onNotifications'");
    target.mBtNotifications = Utils.castView(view, R.id.btNotifications, "field 'mBtNotifications'", ImageButton.class);
    viewNotifications = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself on the main
    // thread, so a quick double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNotifications();
      }
    });
    view = Utils.findRequiredView(source, R.id.btBookmark, "method 'onBookmark'");
    viewBookmark = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBookmark();
      }
    });
    view = Utils.findRequiredView(source, R.id.btWaitingRoom, "method 'onWaitingRoom'");
    viewWaitingRoom = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onWaitingRoom();
      }
    });
  }

  @Override
  public void unbind() {
    LiveUserFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before anything else, so a second unbind sees null and throws instead
    // of touching views twice.
    this.target = null;

    target.mBtNotifications = null;

    viewNotifications.setOnClickListener(null);
    viewNotifications = null;
    viewBookmark.setOnClickListener(null);
    viewBookmark = null;
    viewWaitingRoom.setOnClickListener(null);
    viewWaitingRoom = null;
  }
}
