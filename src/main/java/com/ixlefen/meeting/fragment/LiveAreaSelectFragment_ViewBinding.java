/*
 * Binds LiveAreaSelectFragment's two radio image views and routes taps on the world button,
 * domestic button and backdrop to onWorld, onDomestic and onViewClick. Every tap passes through a
 * debouncing listener, so repeated taps are dropped until a posted task re-enables it. The three
 * clickable views are kept so unbind can detach their listeners, and unbind clears the fragment's
 * fields and throws if called twice.
 */
package com.ixlefen.meeting.fragment;

import ad.jleaveon.v01.R;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

public class LiveAreaSelectFragment_ViewBinding implements Unbinder {
    /**
     * Nulled by unbind; a null here means the bindings were already cleared.
     */
    private LiveAreaSelectFragment target;

    private View viewDomestic;
    private View viewWorld;
    private View viewFragment;

    public LiveAreaSelectFragment_ViewBinding(final LiveAreaSelectFragment target, View source) {
        this.target = target;

        View view;
        // Both image views are required; a missing id or a view that is not an ImageView throws
        // during binding.
        target.m_ivWorld = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.ivWorld, "field 'm_ivWorld'", ImageView.class);
        target.m_ivDomestic = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.ivDomestic, "field 'm_ivDomestic'", ImageView.class);
        view = butterknife.internal.Utils.findRequiredView(source, R.id.btWorld, "method 'onWorld'");
        viewWorld = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onWorld();
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.btDomestic, "method 'onDomestic'");
        viewDomestic = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onDomestic();
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.vwFragment, "method 'onViewClick'");
        viewFragment = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClick();
            }
        });
    }

    @Override
    public void unbind() {
        LiveAreaSelectFragment target = this.target;
        // A second unbind fails here, before any listener is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.m_ivWorld = null;
        target.m_ivDomestic = null;

        // Detaching the listeners stops the views from keeping the fragment reachable after
        // unbind.
        viewWorld.setOnClickListener(null);
        viewWorld = null;
        viewDomestic.setOnClickListener(null);
        viewDomestic = null;
        viewFragment.setOnClickListener(null);
        viewFragment = null;
    }
}
