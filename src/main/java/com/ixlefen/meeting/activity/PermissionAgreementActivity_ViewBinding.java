/*
 * Binds PermissionAgreementActivity's views by resource ID and wires its click handlers. The
 * constructor looks up each required view, stores it in the activity's field, and attaches a
 * DebouncingOnClickListener that forwards to the matching handler method. The five clickable views
 * are also kept here so that unbind can detach their listeners and clear the activity's fields.
 * Calling unbind a second time throws.
 */
package com.ixlefen.meeting.activity;

import ad.jleaveon.v01.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PermissionAgreementActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value marks the bindings as already cleared.
     */
    private PermissionAgreementActivity target;

    /**
     * Views that carry click listeners, held only so unbind can remove those listeners.
     */
    private View phoneView;
    private View accountView;
    private View locationView;
    private View agreeView;
    private View quitView;

    public PermissionAgreementActivity_ViewBinding(final PermissionAgreementActivity target, View source) {
        this.target = target;

        View view;
        // Throws if the view is missing or has a different type; the description string names the
        // field in that error message.
        target.m_ivPhoneArrow = Utils.findRequiredViewAsType(source, R.id.ivPhoneArrow, "field 'm_ivPhoneArrow'", ImageView.class);
        target.m_ivAccountArrow = Utils.findRequiredViewAsType(source, R.id.ivAccountArrow, "field 'm_ivAccountArrow'", ImageView.class);
        target.m_ivLocationArrow = Utils.findRequiredViewAsType(source, R.id.ivLocationArrow, "field 'm_ivLocationArrow'", ImageView.class);
        // Each header is both a field and a click source, so it is found once and then cast, and
        // the field and the listener share the same view.
        view = Utils.findRequiredView(source, R.id.llPhone, "field 'm_llPhone' and method 'onPhone'");
        target.m_llPhone = Utils.castView(view, R.id.llPhone, "field 'm_llPhone'", LinearLayout.class);
        phoneView = view;
        // ButterKnife's debouncing listener filters rapid repeat clicks across all views it is
        // attached to.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPhone();
            }
        });
        target.m_llPhoneContent = Utils.findRequiredViewAsType(source, R.id.llPhoneContent, "field 'm_llPhoneContent'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.llAccount, "field 'm_llAccount' and method 'onAccount'");
        target.m_llAccount = Utils.castView(view, R.id.llAccount, "field 'm_llAccount'", LinearLayout.class);
        accountView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAccount();
            }
        });
        target.m_llAccountContent = Utils.findRequiredViewAsType(source, R.id.llAccountContent, "field 'm_llAccountContent'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.llLocation, "field 'm_llLocation' and method 'onLocation'");
        target.m_llLocation = Utils.castView(view, R.id.llLocation, "field 'm_llLocation'", LinearLayout.class);
        locationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLocation();
            }
        });
        target.m_llLocationContent = Utils.findRequiredViewAsType(source, R.id.llLocationContent, "field 'm_llLocationContent'", LinearLayout.class);
        // The agree button and the quit row get no field, only a click handler, so the description
        // names just the method.
        view = Utils.findRequiredView(source, R.id.btAgree, "method 'onAgree'");
        agreeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAgree();
            }
        });
        view = Utils.findRequiredView(source, R.id.llQuit, "method 'onQuit'");
        quitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onQuit();
            }
        });
    }

    @Override
    public void unbind() {
        PermissionAgreementActivity target = this.target;
        // Guards against a second unbind; this.target is cleared before the fields so that later
        // calls hit this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.m_ivPhoneArrow = null;
        target.m_ivAccountArrow = null;
        target.m_ivLocationArrow = null;
        target.m_llPhone = null;
        target.m_llPhoneContent = null;
        target.m_llAccount = null;
        target.m_llAccountContent = null;
        target.m_llLocation = null;
        target.m_llLocationContent = null;
        // Removing the listeners drops the anonymous classes that hold target, so the views no
        // longer reference the activity.
        phoneView.setOnClickListener(null);
        phoneView = null;
        accountView.setOnClickListener(null);
        accountView = null;
        locationView.setOnClickListener(null);
        locationView = null;
        agreeView.setOnClickListener(null);
        agreeView = null;
        quitView.setOnClickListener(null);
        quitView = null;
    }
}
