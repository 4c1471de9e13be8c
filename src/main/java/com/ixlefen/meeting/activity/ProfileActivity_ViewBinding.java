/*
 * Assigns each bound field of ProfileActivity from the layout by resource ID and clears those
 * fields in unbind. Unlike the binding for PermissionAgreementActivity, it attaches no click
 * listeners; ProfileActivity registers its own listeners in initViews. Each lookup requires the
 * view to exist with the given type, and unbind may run only once.
 */
package com.ixlefen.meeting.activity;

import ad.jleaveon.v01.R;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ProfileActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which marks the bindings as cleared.
     */
    private ProfileActivity target;

    public ProfileActivity_ViewBinding(ProfileActivity target, View source) {
        this.target = target;

        // Each lookup throws IllegalStateException if the ID is missing from the layout or the
        // view is not of the requested class.
        target.etNickname = Utils.findRequiredViewAsType(source, R.id.etNickname, "field 'etNickname'", EditText.class);
        target.etMail = Utils.findRequiredViewAsType(source, R.id.etMail, "field 'etMail'", EditText.class);
        target.tvAge = Utils.findRequiredViewAsType(source, R.id.tvAge, "field 'tvAge'", TextView.class);
        target.tvCountry = Utils.findRequiredViewAsType(source, R.id.tvCountry, "field 'tvCountry'", TextView.class);
        // Requested as EditText to match the field's declared type, whatever its prefix.
        target.tvMotto = Utils.findRequiredViewAsType(source, R.id.tvMotto, "field 'tvMotto'", EditText.class);
        target.tvPoint = Utils.findRequiredViewAsType(source, R.id.tvPoint, "field 'tvPoint'", TextView.class);
        target.tvCash = Utils.findRequiredViewAsType(source, R.id.tvCash, "field 'tvCash'", TextView.class);
        target.btSexMale = Utils.findRequiredViewAsType(source, R.id.btSexMale, "field 'btSexMale'", RadioButton.class);
        target.btSexFemale = Utils.findRequiredViewAsType(source, R.id.btSexFemale, "field 'btSexFemale'",
                RadioButton.class);
        target.swSound = Utils.findRequiredViewAsType(source, R.id.swSound, "field 'swSound'", Switch.class);
        target.swVibration = Utils.findRequiredViewAsType(source, R.id.swVibration, "field 'swVibration'", Switch.class);
        target.btAlarmVideoOn = Utils.findRequiredViewAsType(source, R.id.btAlarmVideoOn, "field 'btAlarmVideoOn'",
                RadioButton.class);
        target.btAlarmVideoOff = Utils.findRequiredViewAsType(source, R.id.btAlarmVideoOff, "field 'btAlarmVideoOff'",
                RadioButton.class);
        target.btWaitingOn = Utils.findRequiredViewAsType(source, R.id.btWaitingOn, "field 'btWaitingOn'",
                RadioButton.class);
        target.btWaitingOff = Utils.findRequiredViewAsType(source, R.id.btWaitingOff, "field 'btWaitingOff'",
                RadioButton.class);
        // The withdraw button is bound as a Button; initViews also finds it by ID to attach the
        // click listener.
        target.btWithdraw = Utils.findRequiredViewAsType(source, R.id.btWithdraw, "field 'btWithdraw'",
                Button.class);
    }

    @Override
    public void unbind() {
        ProfileActivity target = this.target;
        // A second call throws because this.target was already set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this point any ProfileActivity code that touches these fields would hit null
        // references.
        target.etNickname = null;
        target.etMail = null;
        target.tvAge = null;
        target.tvCountry = null;
        target.tvMotto = null;
        target.tvPoint = null;
        target.tvCash = null;
        target.btSexMale = null;
        target.btSexFemale = null;
        target.swSound = null;
        target.swVibration = null;
        target.btAlarmVideoOn = null;
        target.btAlarmVideoOff = null;
        target.btWaitingOn = null;
        target.btWaitingOff = null;
        target.btWithdraw = null;
    }
}
