/*
 * Connects NotifySettingActivity's seven Switch fields to views found in a source view and routes
 * each switch's clicks to the activity's single onClick(View). The constructor does the same three
 * steps per id: find the required view, cast it to Switch into the target's field, and attach a
 * debouncing click listener. It keeps each view in its own field so unbind can later null the
 * target's fields and remove those listeners. unbind is allowed once per instance.
 */
package com.ixlefen.meeting.activity;

import ad.jleaveon.v01.R;

import android.view.View;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NotifySettingActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value marks the bindings as already cleared.
     */
    private NotifySettingActivity target;

    /**
     * These references exist only so unbind can detach the click listeners from the same views.
     */
    private View soundView;
    private View vibrationView;
    private View messageForegroundView;
    private View videoForegroundView;
    private View messageBackgroundView;
    private View videoBackgroundView;
    private View eventPushView;

    public NotifySettingActivity_ViewBinding(final NotifySettingActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with an exception when the id is absent from source. The quoted
        // text names the field and method in that message.
        view = Utils.findRequiredView(source, R.id.swNotifySound, "field 'm_swNotifySound' and method 'onClick'");
        // castView likewise fails if the view found is not a Switch, so a layout change of widget
        // type surfaces here.
        target.m_swNotifySound = Utils.castView(view, R.id.swNotifySound, "field 'm_swNotifySound'", Switch.class);
        soundView = view;
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a rapid
        // double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The clicked view is passed through unchanged, so onClick can tell by id or
                // identity which switch fired.
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.swNotifyVibration, "field 'm_swNotifyVibration' and method 'onClick'");
        target.m_swNotifyVibration = Utils.castView(view, R.id.swNotifyVibration, "field 'm_swNotifyVibration'", Switch.class);
        vibrationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.swNotifyMessageForeground, "field 'm_swNotifyMessageForeground' and method 'onClick'");
        target.m_swNotifyMessageForeground = Utils.castView(view, R.id.swNotifyMessageForeground, "field 'm_swNotifyMessageForeground'", Switch.class);
        messageForegroundView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.swNotifyVideoForeground, "field 'm_swNotifyVideoForeground' and method 'onClick'");
        target.m_swNotifyVideoForeground = Utils.castView(view, R.id.swNotifyVideoForeground, "field 'm_swNotifyVideoForeground'", Switch.class);
        videoForegroundView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.swNotifyMessageBackground, "field 'm_swNotifyMessageBackground' and method 'onClick'");
        target.m_swNotifyMessageBackground = Utils.castView(view, R.id.swNotifyMessageBackground, "field 'm_swNotifyMessageBackground'", Switch.class);
        messageBackgroundView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.swNotifyVideoBackground, "field 'm_swNotifyVideoBackground' and method 'onClick'");
        target.m_swNotifyVideoBackground = Utils.castView(view, R.id.swNotifyVideoBackground, "field 'm_swNotifyVideoBackground'", Switch.class);
        videoBackgroundView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.swNotifyEventPush, "field 'm_swNotifyEventPush' and method 'onClick'");
        target.m_swNotifyEventPush = Utils.castView(view, R.id.swNotifyEventPush, "field 'm_swNotifyEventPush'", Switch.class);
        eventPushView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        // Read into a local first, so the null check and clearing act on one value.
        NotifySettingActivity target = this.target;
        // A second unbind call throws rather than doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.m_swNotifySound = null;
        target.m_swNotifyVibration = null;
        target.m_swNotifyMessageForeground = null;
        target.m_swNotifyVideoForeground = null;
        target.m_swNotifyMessageBackground = null;
        target.m_swNotifyVideoBackground = null;
        target.m_swNotifyEventPush = null;

        // Removing each listener breaks the link from view to target that the anonymous listeners
        // hold through the captured target.
        soundView.setOnClickListener(null);
        soundView = null;
        vibrationView.setOnClickListener(null);
        vibrationView = null;
        messageForegroundView.setOnClickListener(null);
        messageForegroundView = null;
        videoForegroundView.setOnClickListener(null);
        videoForegroundView = null;
        messageBackgroundView.setOnClickListener(null);
        messageBackgroundView = null;
        videoBackgroundView.setOnClickListener(null);
        videoBackgroundView = null;
        eventPushView.setOnClickListener(null);
        eventPushView = null;
    }
}
