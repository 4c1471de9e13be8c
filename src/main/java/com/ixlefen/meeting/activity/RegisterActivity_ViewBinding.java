package com.ixlefen.meeting.activity;

import ad.jleaveon.v01.R;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;

/**
 * Assigns RegisterActivity's bound fields from views found under the given source view. unbind
 * releases them again.
 */
public class RegisterActivity_ViewBinding implements Unbinder {
    private RegisterActivity target;

    public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
        this.target = target;

        target.llCode = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.llCode, "field 'llCode'", LinearLayout.class);
        target.etCode = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.etCode, "field 'etCode'", EditText.class);
        target.etNickname = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.etNickname, "field 'etNickname'", EditText.class);
        target.tvAge = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tvAge, "field 'tvAge'", TextView.class);
        target.tvMotto = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tvMotto, "field 'tvMotto'", EditText.class);
        target.btSexMale = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btSexMale, "field 'btSexMale'", RadioButton.class);
        // The alarm fields are bound to the "On" radio buttons, so isChecked tells whether each
        // alarm is switched on.
        target.btAlarmNote = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btAlarmNoteOn, "field 'btAlarmNote'", RadioButton.class);
        target.btAlarmVideo = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btAlarmVideoOn, "field 'btAlarmVideo'", RadioButton.class);
        target.btRegister = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btRegister, "field 'btRegister'", Button.class);
        target.pbLoading = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.pbLoading, "field 'pbLoading'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        RegisterActivity target = this.target;
        // target is cleared on the first call, so a second unbind throws instead of silently doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every bound field is nulled so the activity no longer holds its views after unbinding.
        target.llCode = null;
        target.etCode = null;
        target.etNickname = null;
        target.tvAge = null;
        target.tvMotto = null;
        target.btSexMale = null;
        target.btAlarmNote = null;
        target.btAlarmVideo = null;
        target.btRegister = null;
        target.pbLoading = null;
    }
}
