/*
 * Both setSelection overloads note whether the position is already selected, call the Spinner, and
 * in that case call the item-selected listener themselves, because the Spinner reports only a
 * change of selection.
 */
package com.ixlefen.meeting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A Spinner that reports onItemSelected also when the item already selected is picked again, so a
 * filter can be chosen anew after another filter reset it.
 */
public class SelectAgainSpinner extends Spinner {
    public SelectAgainSpinner(Context context) {
        super(context);
    }

    public SelectAgainSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelection(int position) {
        // The check must run before super changes the selection, since afterwards the position
        // would always equal the selected one.
        boolean again = position == getSelectedItemPosition();
        super.setSelection(position);
        if (again) reportAgain(position);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        boolean again = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (again) reportAgain(position);
    }

    private void reportAgain(int position) {
        if (getOnItemSelectedListener() != null) {
            // The listener gets the same arguments the Spinner would pass for a real change: this
            // view, the selected view, the position and its id.
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
