/*
 * Wires ChargeFragment's two TextView fields and nine clickable rows to the inflated layout in the
 * form ButterKnife's bind call expects. The constructor looks up each view, throwing if a required
 * id is missing, and gives each row a debouncing listener that forwards the tapped view to the
 * fragment's single onClick, which switches on its id. Each row view is kept so unbind can detach
 * its listener and clear the fragment's fields; a second unbind throws.
 */
package com.ixlefen.meeting.fragment;

import ad.jleaveon.v01.R;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

public class ChargeFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which also makes it the marker that bindings were already cleared.
     */
    private ChargeFragment target;

    /**
     * Row views are held only so unbind can remove their listeners.
     */
    private View viewItem2;
    private View viewItem3;
    private View viewItem4;
    private View viewItem5;
    private View viewItem6;
    private View viewItem7;
    private View viewItemFbLike;
    private View viewItemAdSync;
    private View viewItemTnk;

    public ChargeFragment_ViewBinding(final ChargeFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view is not a TextView, and
        // the description string names the field in that error.
        target.m_tvTitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'm_tvTitle'", TextView.class);
        target.m_tvMyPoint = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tvMyPoint, "field 'm_tvMyPoint'", TextView.class);

        View view;
        view = butterknife.internal.Utils.findRequiredView(source, R.id.llItem2, "method 'onClick'");
        viewItem2 = view;
        // DebouncingOnClickListener ignores taps until a task posted to the view re-enables it, so
        // a fast second tap on a purchase row is dropped.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // The view itself is passed on so the fragment's onClick can tell the rows apart
                // by id.
                target.onClick(view);
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.llItem3, "method 'onClick'");
        viewItem3 = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.llItem4, "method 'onClick'");
        viewItem4 = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.llItem5, "method 'onClick'");
        viewItem5 = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.llItem6, "method 'onClick'");
        viewItem6 = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.llItem7, "method 'onClick'");
        viewItem7 = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        // The like row is bound like the others even though its branch in onClick returns at once.
        view = butterknife.internal.Utils.findRequiredView(source, R.id.llItemFbLike, "method 'onClick'");
        viewItemFbLike = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.llItemAdSync, "method 'onClick'");
        viewItemAdSync = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.llItemTnk, "method 'onClick'");
        viewItemTnk = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        ChargeFragment target = this.target;
        // Calling unbind a second time throws here, before any field is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.m_tvTitle = null;
        target.m_tvMyPoint = null;

        // Removing the listeners keeps the views from holding a reference to the fragment after
        // unbind.
        for (View view : new View[]{viewItem2, viewItem3, viewItem4, viewItem5, viewItem6, viewItem7, viewItemFbLike, viewItemAdSync, viewItemTnk}) {
            view.setOnClickListener(null);
        }
        viewItem2 = viewItem3 = viewItem4 = viewItem5 = viewItem6 = viewItem7 = viewItemFbLike = viewItemAdSync = viewItemTnk = null;
    }
}
