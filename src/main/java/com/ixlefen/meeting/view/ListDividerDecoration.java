/*
 * Adds DividerItemDecoration's divider between rows and changes nothing of its behaviour.
 */
package com.ixlefen.meeting.view;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * Divider lines between RecyclerView rows (the theme's list divider), for the given orientation.
 */
public class ListDividerDecoration extends DividerItemDecoration {

    public ListDividerDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
