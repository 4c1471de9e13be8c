/*
 * Binds LoginActivity's widgets and click handlers to views found in a source hierarchy, and later
 * undoes that binding. The constructor looks up each widget by resource id, stores it in the
 * activity's fields, and attaches debounced listeners that forward clicks to the activity's
 * handler methods. unbind clears those fields and detaches the listeners, using the four View
 * fields kept here. After construction unbind may succeed once; any later call throws.
 */
package com.ixlefen.meeting.activity;

import ad.jleaveon.v01.R;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also marks the bindings as already cleared.
   */
  private LoginActivity target;

  /**
   * Held apart from target.btLogin so unbind can still detach this view's listener after clearing
   * the activity's fields.
   */
  private View loginButtonView;

  private View registerEmailButtonView;

  private View permissionAgreeView;

  private View goRegisterView;

  /**
   * Each required lookup throws if the id is absent or the view has another type, and the quoted
   * text names the field or method in that error, so a layout lacking any of these ids cannot be
   * bound.
   */
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;
    target.llLogin = Utils.findRequiredViewAsType(source, R.id.llLogin, "field 'llLogin'", LinearLayout.class);
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.etEmail, "field 'etEmail'", EditText.class);
    target.etPwd = Utils.findRequiredViewAsType(source, R.id.etPwd, "field 'etPwd'", EditText.class);
    target.cbAuto = Utils.findRequiredViewAsType(source, R.id.cbAuto, "field 'cbAuto'", CheckBox.class);
    // Looked up as a plain View and then cast, because the same view serves both a field and a
    // click method.
    this.loginButtonView = Utils.findRequiredView(source, R.id.btLogin, "field 'btLogin' and method 'onLogin'");
    target.btLogin = Utils.castView(this.loginButtonView, R.id.btLogin, "field 'btLogin'", Button.class);
    // The listener captures the final constructor argument, so clicks reach the activity directly
    // rather than through this.target.
    this.loginButtonView.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View view) {
            target.onLogin();
          }
        });
    target.llRegisterEmail = Utils.findRequiredViewAsType(source, R.id.llRegisterEmail, "field 'llRegisterEmail'", LinearLayout.class);
    this.registerEmailButtonView = Utils.findRequiredView(source, R.id.btRegisterEmail, "field 'btRegisterEmail' and method 'onRegisterEmail'");
    target.btRegisterEmail = Utils.castView(this.registerEmailButtonView, R.id.btRegisterEmail, "field 'btRegisterEmail'", Button.class);
    this.registerEmailButtonView.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View view) {
            target.onRegisterEmail();
          }
        });
    target.etRegEmail = Utils.findRequiredViewAsType(source, R.id.etRegEmail, "field 'etRegEmail'", EditText.class);
    target.etRegPwd = Utils.findRequiredViewAsType(source, R.id.etRegPwd, "field 'etRegPwd'", EditText.class);
    target.cbRegisterAutoLogin = Utils.findRequiredViewAsType(source, R.id.cbRegisterAutoLogin, "field 'cbRegisterAutoLogin'", CheckBox.class);
    target.cbAgreeTerms = Utils.findRequiredViewAsType(source, R.id.cbAgreeTerms, "field 'cbAgreeTerms'", CheckBox.class);
    target.tvAgreeTerms = Utils.findRequiredViewAsType(source, R.id.tvAgreeTerms, "field 'tvAgreeTerms'", TextView.class);
    target.etRegPwdConfirm = Utils.findRequiredViewAsType(source, R.id.etRegPwdConfirm, "field 'etRegPwdConfirm'", EditText.class);
    target.llPasswordConfirmCheck = Utils.findRequiredViewAsType(source, R.id.llPasswordConfirmCheck, "field 'llPasswordConfirmCheck'", LinearLayout.class);
    target.ivPasswordCheck = Utils.findRequiredViewAsType(source, R.id.ivPasswordCheck, "field 'ivPasswordCheck'", ImageView.class);
    target.pbLoading = Utils.findRequiredViewAsType(source, R.id.pbLoading, "field 'pbLoading'", ProgressBar.class);
    target.clPermission = Utils.findRequiredViewAsType(source, R.id.clPermission, "field 'clPermission'", ConstraintLayout.class);
    // Only a click method uses this button and no activity field holds it; the reference is kept
    // solely so unbind can remove the listener.
    this.permissionAgreeView = Utils.findRequiredView(source, R.id.btPermissionAgree, "method 'onPermissionAgree'");
    this.permissionAgreeView.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View view) {
            target.onPermissionAgree();
          }
        });
    // Same pattern as the permission button: no field, only a forwarded click.
    this.goRegisterView = Utils.findRequiredView(source, R.id.btGoRegister, "method 'onGoRegister'");
    this.goRegisterView.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View view) {
            target.onGoRegister();
          }
        });
  }

  @Override
  public void unbind() {
    // A local copy lets the activity's fields be cleared after this.target is nulled.
    LoginActivity loginActivity = this.target;
    if (loginActivity == null)
      throw new IllegalStateException("Bindings already cleared."); 
    // Cleared before the fields so a repeated call fails the check above instead of touching the
    // views again.
    this.target = null;
    loginActivity.llLogin = null;
    loginActivity.etEmail = null;
    loginActivity.etPwd = null;
    loginActivity.cbAuto = null;
    loginActivity.btLogin = null;
    loginActivity.llRegisterEmail = null;
    loginActivity.btRegisterEmail = null;
    loginActivity.etRegEmail = null;
    loginActivity.etRegPwd = null;
    loginActivity.cbRegisterAutoLogin = null;
    loginActivity.cbAgreeTerms = null;
    loginActivity.tvAgreeTerms = null;
    loginActivity.etRegPwdConfirm = null;
    loginActivity.llPasswordConfirmCheck = null;
    loginActivity.ivPasswordCheck = null;
    loginActivity.pbLoading = null;
    loginActivity.clPermission = null;
    // The anonymous listeners hold the activity, so removing them stops these views from keeping
    // it reachable; the View references are then dropped too.
    this.loginButtonView.setOnClickListener(null);
    this.loginButtonView = null;
    this.registerEmailButtonView.setOnClickListener(null);
    this.registerEmailButtonView = null;
    this.permissionAgreeView.setOnClickListener(null);
    this.permissionAgreeView = null;
    this.goRegisterView.setOnClickListener(null);
    this.goRegisterView = null;
  }
}
