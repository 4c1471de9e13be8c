/*
 * Calls hide when a linear list is scrolled down past 20 pixels and show when it is scrolled back
 * up or its first item is in view; the shown state is tracked so each call flips it.
 */
package com.ixlefen.meeting.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class HideOnScrollListener extends RecyclerView.OnScrollListener {
    private int scrollDistance = 0;
    private boolean visible = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // The layout manager must be a LinearLayoutManager or a subclass, or this cast fails.
        if (((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0) {
            if(!visible) {
                show();
                visible = true;
            }
        } else {
            // The check runs before this call's dy is added, so a toggle comes one call late.
            // Starting visible, dy 15, then -100, then 6 makes 21, and the fourth call hides.
            if (scrollDistance > 20 && visible) {
                hide();
                visible = false;
                scrollDistance = 0;
            } else if (scrollDistance < -20 && !visible) {
                show();
                visible = true;
                scrollDistance = 0;
            }
        }

        // only accumulate scrolling in the direction that would toggle the current state
        if ((visible && dy > 0) || (!visible && dy < 0)) {
            scrollDistance += dy;
        }
    }

    public abstract void show();
    public abstract void hide();
}
