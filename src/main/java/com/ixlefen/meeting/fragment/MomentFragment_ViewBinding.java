/*
 * Connects a MomentFragment to its inflated layout. The constructor looks up each required view by
 * id and stores it in the fragment's fields. On the three SelectAgainSpinner fields it also
 * installs item-selected listeners that pass the spinner and position to onCategory, onArea and
 * onFriend. The three spinner views are kept in this object so unbind() can detach those listeners
 * later. unbind() nulls the fragment's view fields and listeners, and it works once per binding: a
 * second call throws IllegalStateException because target has already been cleared.
 */
package com.ixlefen.meeting.fragment;

import ad.jleaveon.v01.R;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixlefen.meeting.view.SelectAgainSpinner;

public class MomentFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(); its null value is how a repeated unbind() is
   * detected.
   */
  private MomentFragment target;

  /**
   * This and the next two fields are kept only so unbind() can remove the listener installed on
   * each spinner.
   */
  private View categoryView;

  private View areaView;

  private View friendView;

  public MomentFragment_ViewBinding(final MomentFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description if the layout has no view with that id, so a
    // missing spinner shows up at bind time rather than as a later null field.
    view = Utils.findRequiredView(source, R.id.sp_category, "field 'mCategory' and method 'onCategory'");
    target.mCategory = Utils.castView(view, R.id.sp_category, "field 'mCategory'", SelectAgainSpinner.class);
    categoryView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        // castParam checks that the parent is a Spinner before the fragment is called; the
        // position is passed through unchanged, while the item view and row id are dropped.
        target.onCategory(Utils.castParam(parent, "onItemSelected", 0, "onCategory", 0, Spinner.class), position);
      }

      // Losing the selection is ignored; the fragment gets no callback for it.
      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    view = Utils.findRequiredView(source, R.id.sp_area, "field 'mArea' and method 'onArea'");
    target.mArea = Utils.castView(view, R.id.sp_area, "field 'mArea'", SelectAgainSpinner.class);
    areaView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        target.onArea(Utils.castParam(parent, "onItemSelected", 0, "onArea", 0, Spinner.class), position);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    view = Utils.findRequiredView(source, R.id.sp_friend, "field 'mFriend' and method 'onFriend'");
    target.mFriend = Utils.castView(view, R.id.sp_friend, "field 'mFriend'", SelectAgainSpinner.class);
    friendView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        target.onFriend(Utils.castParam(parent, "onItemSelected", 0, "onFriend", 0, Spinner.class), position);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    // These three fields get no listeners, so unbind() only has to null them.
    target.pbLoading = Utils.findRequiredViewAsType(source, R.id.pbLoading, "field 'pbLoading'", ProgressBar.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MomentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before any other work makes a later call fail at the check above.
    this.target = null;

    target.mCategory = null;
    target.mArea = null;
    target.mFriend = null;
    target.pbLoading = null;
    target.mSwipeRefreshLayout = null;
    // Next, each spinner's listener is set to null before its reference is dropped, because the
    // anonymous listeners capture the fragment.
    target.mRecyclerView = null;

    ((AdapterView<?>) categoryView).setOnItemSelectedListener(null);
    categoryView = null;
    ((AdapterView<?>) areaView).setOnItemSelectedListener(null);
    areaView = null;
    ((AdapterView<?>) friendView).setOnItemSelectedListener(null);
    friendView = null;
  }
}
