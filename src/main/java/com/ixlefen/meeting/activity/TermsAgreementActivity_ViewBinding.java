/*
 * Connects TermsAgreementActivity's layout views to its fields and click handlers, and undoes that
 * on unbind. The constructor finds each required view in source, casts it into the target's field
 * where one exists, and keeps the view. It then attaches a debouncing listener that calls the
 * matching handler. The view-terms buttons and the quit row are kept here only as click sources.
 * unbind nulls the target's view fields and removes every stored listener, and a second call on
 * the same instance throws.
 */
package com.ixlefen.meeting.activity;

import ad.jleaveon.v01.R;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TermsAgreementActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind. A null here is how a repeated unbind is
     * detected.
     */
    private TermsAgreementActivity target;

    /**
     * Each stored view is kept only so that unbind can remove its listener, whether or not the
     * target also holds it.
     */
    private View viewAgreeAll;

    private View viewAgreeUsage;

    private View viewAgreePrivacy;

    private View viewAgreeLocation;

    private View viewAgreePhone;

    private View viewAgreePush;

    private View viewAgreeAndStart;

    private View viewShowUsageTerms;

    private View viewShowPrivacyTerms;

    private View viewShowLocationTerms;

    private View viewShowPhoneTerms;

    private View viewQuit;

    public TermsAgreementActivity_ViewBinding(TermsAgreementActivity target, View source) {
        this.target = target;
        // findRequiredView throws when the id is missing from the layout. The description string
        // names the field and the method, so the error identifies the binding.
        View view = Utils.findRequiredView(source, R.id.cbAgreeAll, "field 'm_cbAgreeAll' and method 'onAgreeAllClick'");
        // castView checks the view against CheckBox before the field is assigned.
        target.m_cbAgreeAll = Utils.castView(view, R.id.cbAgreeAll, "field 'm_cbAgreeAll'", CheckBox.class);
        this.viewAgreeAll = view;
        // The debouncing listener ignores repeat clicks until it re-enables itself on the main
        // thread, so a rapid double tap reaches the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAgreeAllClick();
            }
        });
        // Each term box gets its own listener, but all of them call onTermsClick.
        view = Utils.findRequiredView(source, R.id.cbAgreeUsage, "field 'm_cbUsageAgreement' and method 'onTermsClick'");
        target.m_cbUsageAgreement = Utils.castView(view, R.id.cbAgreeUsage, "field 'm_cbUsageAgreement'", CheckBox.class);
        this.viewAgreeUsage = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTermsClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.cbAgreePrivacy, "field 'm_cbPrivacyPolicy' and method 'onTermsClick'");
        target.m_cbPrivacyPolicy = Utils.castView(view, R.id.cbAgreePrivacy, "field 'm_cbPrivacyPolicy'", CheckBox.class);
        this.viewAgreePrivacy = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTermsClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.cbAgreeLocation, "field 'm_cbLocationService' and method 'onTermsClick'");
        target.m_cbLocationService = Utils.castView(view, R.id.cbAgreeLocation, "field 'm_cbLocationService'", CheckBox.class);
        this.viewAgreeLocation = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTermsClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.cbAgreePhone, "field 'm_cbOperatorAccess' and method 'onTermsClick'");
        target.m_cbOperatorAccess = Utils.castView(view, R.id.cbAgreePhone, "field 'm_cbOperatorAccess'", CheckBox.class);
        this.viewAgreePhone = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTermsClick();
            }
        });
        // The push icon has no click handler, so it is only looked up by type and is not kept for
        // unbind.
        target.m_ivAgreePush = Utils.findRequiredViewAsType(source, R.id.ivAgreePush, "field 'm_ivAgreePush'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.cbAgreePush, "field 'm_cbAgreePush' and method 'onAgreePush'");
        target.m_cbAgreePush = Utils.castView(view, R.id.cbAgreePush, "field 'm_cbAgreePush'", CheckBox.class);
        this.viewAgreePush = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAgreePush();
            }
        });
        // The start button is both a target field and a click source, so it is cast and also
        // stored.
        view = Utils.findRequiredView(source, R.id.btAgreeAndStart, "field 'm_btAgreeAndStart' and method 'onAgreeAndStart'");
        target.m_btAgreeAndStart = Utils.castView(view, R.id.btAgreeAndStart, "field 'm_btAgreeAndStart'", Button.class);
        this.viewAgreeAndStart = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAgreeAndStart();
            }
        });
        // These four buttons are never assigned to the target; only their listeners are bound.
        this.viewShowUsageTerms = Utils.findRequiredView(source, R.id.btnShowUsageTerms, "method 'onShowUsageTerms'");
        this.viewShowUsageTerms.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onShowUsageTerms();
            }
        });
        this.viewShowPrivacyTerms = Utils.findRequiredView(source, R.id.btnShowPrivacyTerms, "method 'onShowPrivacyTerms'");
        this.viewShowPrivacyTerms.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onShowPrivacyTerms();
            }
        });
        this.viewShowLocationTerms = Utils.findRequiredView(source, R.id.btnShowLocationTerms, "method 'onShowLocationTerms'");
        this.viewShowLocationTerms.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onShowLocationTerms();
            }
        });
        this.viewShowPhoneTerms = Utils.findRequiredView(source, R.id.btnShowPhoneTerms, "method 'onShowPhoneTerms'");
        this.viewShowPhoneTerms.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onShowPhoneTerms();
            }
        });
        // No cast is made here, so the quit row may be any View type.
        this.viewQuit = Utils.findRequiredView(source, R.id.llQuit, "method 'onQuit'");
        this.viewQuit.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onQuit();
            }
        });
    }

    @Override
    public void unbind() {
        // Copied to a local before this.target is cleared, so the target's fields can still be
        // nulled afterwards.
        TermsAgreementActivity target = this.target;
        // Calling unbind twice fails here instead of being ignored.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        // Drops the target's references to the layout's views once the bindings are cleared.
        target.m_cbAgreeAll = null;
        target.m_cbUsageAgreement = null;
        target.m_cbPrivacyPolicy = null;
        target.m_cbLocationService = null;
        target.m_cbOperatorAccess = null;
        target.m_ivAgreePush = null;
        target.m_cbAgreePush = null;
        target.m_btAgreeAndStart = null;
        // All twelve click-bound views lose their listeners. The push image view is absent because
        // it never had one.
        for (View v : new View[] {viewAgreeAll, viewAgreeUsage, viewAgreePrivacy, viewAgreeLocation, viewAgreePhone,
                viewAgreePush, viewAgreeAndStart, viewShowUsageTerms, viewShowPrivacyTerms, viewShowLocationTerms,
                viewShowPhoneTerms, viewQuit}) {
            v.setOnClickListener(null);
        }
    }
}
