/*
 * Lets a user sign in or register by email, gates this behind runtime permissions and first-run
 * agreement screens, and sends a signed-in user to MainActivity. onCreate binds the views, refills
 * the form from stored credentials (which may auto-login), shows the permission panel if needed,
 * and on first start chains the agreement screens through onActivityResult. Both API calls send
 * the password Base64- then URL-encoded. On success they store the returned user, sync the
 * video-notification setting and pick one Firebase topic. Credentials live in the "login" SPUtils
 * store.
 */
package com.ixlefen.meeting.activity;

import ad.jleaveon.v01.R;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.SPUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.database.IxleFenDbHelper;
import com.ixlefen.meeting.dialog.TermsAgreementViewFragment;
import com.ixlefen.meeting.model.CurrentUser;
import com.ixlefen.meeting.utils.CommonUtils;
import com.ixlefen.meeting.utils.AuthUtils;
import com.ixlefen.meeting.utils.ExitHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class LoginActivity extends BaseActivity implements
		EasyPermissions.PermissionCallbacks {
	@BindView(R.id.clPermission)
	ConstraintLayout clPermission;
	@BindView(R.id.llLogin)
	LinearLayout llLogin;
	@BindView(R.id.llRegisterEmail)
	LinearLayout llRegisterEmail;

	@BindView(R.id.etEmail)
	EditText etEmail;
	@BindView(R.id.etPwd)
	EditText etPwd;
	@BindView(R.id.cbAuto)
	CheckBox cbAuto;
	@BindView(R.id.btLogin)
	Button btLogin;

	@BindView(R.id.pbLoading)
	ProgressBar pbLoading;

	@BindView(R.id.btRegisterEmail)
	Button btRegisterEmail;
	@BindView(R.id.etRegEmail)
	EditText etRegEmail;
	@BindView(R.id.etRegPwd)
	EditText etRegPwd;
	@BindView(R.id.etRegPwdConfirm)
	EditText etRegPwdConfirm;
	@BindView(R.id.ivPasswordCheck)
	ImageView ivPasswordCheck;
	@BindView(R.id.llPasswordConfirmCheck)
	LinearLayout llPasswordConfirmCheck;
	@BindView(R.id.cbRegisterAutoLogin)
	CheckBox cbRegisterAutoLogin;
	@BindView(R.id.cbAgreeTerms)
	CheckBox cbAgreeTerms;
	@BindView(R.id.tvAgreeTerms)
	TextView tvAgreeTerms;

	private ExitHelper exitHelper;
	private MyApplication application;

	private final int requestCode = 1;

	/**
	 * All three must be held before the permission panel hides, the database helper is created, or
	 * auto-login runs.
	 */
	private static final String[] permissions = new String[] {
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION };

	// 키보드를 숨기는 메소드입니다.
	public static void hideKeyboard(Activity activity) {
		// The keyboard is hidden through the focused view's window token, so with no focused view
		// or no input service this returns without doing anything.
		try {
			// 시스템 서비스 중 입력 방식에 관한 서비스
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(INPUT_METHOD_SERVICE);
			if (imm == null)
				return;
			if (activity.getCurrentFocus() == null)
				return;
			imm.hideSoftInputFromWindow(activity.getCurrentFocus()
					.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void registerEmail(final String email, final String password) {
		// When auto-login is checked, the credentials are stored before the request is sent, so
		// they remain stored whatever the server answers.
		if (cbRegisterAutoLogin.isChecked()) {
			SPUtils.getInstance("login").put("email", email);
			SPUtils.getInstance("login").put("password", AuthUtils.encryptPassword(password));
			SPUtils.getInstance("login").put("remember", true);
		}

		// NO_WRAP keeps line breaks out of the Base64 text, and URL-encoding then escapes its '+',
		// '/' and '=' characters; the one-argument encode runs only if UTF-8 is reported
		// unsupported.
		String encoded_password = Base64.encodeToString(password.getBytes(),
				Base64.NO_WRAP);
		try {
			encoded_password = URLEncoder.encode(encoded_password, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			encoded_password = URLEncoder.encode(encoded_password);
			e.printStackTrace();
		}

		final String encodedPassword = encoded_password;

		application.apiClient.registerEmail(
				this,
				"email",
				email,
				encoded_password,
				CommonUtils.getDeviceId(this),
				FirebaseInstanceId.getInstance().getToken(),
				new ApiClient.ApiCallback() {
					@Override
					public void onFailure(int code, String msg) {
						// Any failure code hands off to RegisterActivity with the login type, the
						// email and the already-encoded password, and this screen closes.
						Intent intent = new Intent().setClass(LoginActivity.this, 
								RegisterActivity.class);
						intent.putExtra("login_type", "email");
						intent.putExtra("email", email);
						intent.putExtra("password", encodedPassword);
						startActivity(intent);
						finish();
					}

					@Override
					public void onSuccess(ApiClient.ApiResult result) {

						// Replaces the shared user object with the returned one, copies
						// notifyVideoForeground into alarmVideo, saves again and reports that
						// value to the server.
						ApiClient.RoomResult roomResult = (ApiClient.RoomResult) result;
						application.currentUser = roomResult.user;
						application.currentUser.saveToPreferences(LoginActivity.this);
						application.currentUser.alarmVideo = application.currentUser.notifyVideoForeground;
						application.currentUser.saveToPreferences(LoginActivity.this);
						application.apiClient.setVideoNotify(LoginActivity.this,
								application.currentUser.uid,
								application.currentUser.alarmVideo, null);

						// Subscribing to one topic and unsubscribing from the other keeps the
						// device on exactly one server-message topic; sex 1 selects the female
						// topic and any other value the male one.
						if (application.currentUser.sex == 1) {
							FirebaseMessaging.getInstance().subscribeToTopic("server_message_female");
							FirebaseMessaging.getInstance().unsubscribeFromTopic("server_message_male");
						} else {
							FirebaseMessaging.getInstance().subscribeToTopic("server_message_male");
							FirebaseMessaging.getInstance().unsubscribeFromTopic("server_message_female");
						}
						openMain();
					}
				});

	}

	private void login(String loginType, final String id, final String password) {
		// The button stays disabled and the spinner visible until a failure callback re-enables
		// them or the screen closes.
		btLogin.setEnabled(false);
		pbLoading.setVisibility(View.VISIBLE);

		String encoded_password = Base64.encodeToString(password.getBytes(),
				Base64.NO_WRAP);
		try {
			encoded_password = URLEncoder.encode(encoded_password, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			encoded_password = URLEncoder.encode(encoded_password);
			e.printStackTrace();
		}

		application.apiClient.login(
				this,
				CommonUtils.getDeviceId(this),
				loginType,
				id,
				encoded_password,
				FirebaseInstanceId.getInstance().getToken(),
				CurrentUser.getReferrerPath(this),
				CurrentUser.getReferrerId(this),
				new ApiClient.ApiCallback() {
					@Override
					public void onFailure(int code, String msg) {
						// Codes -999 and -1 keep the user here to retry: -999 shows a fixed
						// invalid-password message and -1 shows the server's msg. Any other code
						// shows msg and closes the activity.
						if (code == -999 ) {
							Toast.makeText(LoginActivity.this,
									R.string.login_invalid_password,
									Toast.LENGTH_SHORT).show();
							btLogin.setEnabled(true);
							pbLoading.setVisibility(View.GONE);
						} else if (code == -1) {
							btLogin.setEnabled(true);
							pbLoading.setVisibility(View.GONE);
							Toast.makeText(LoginActivity.this, msg,
							Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(LoginActivity.this, msg,
									Toast.LENGTH_SHORT).show();
							finish();
						}
					}

					@Override
					public void onSuccess(ApiClient.ApiResult result) {
						ApiClient.RoomResult roomResult = (ApiClient.RoomResult) result;
						// Unlike registration, this copies into the existing currentUser instance,
						// so other holders of that object see the new fields.
						application.currentUser.copyFrom(roomResult.user);

						application.currentUser.alarmVideo = application.currentUser.notifyVideoForeground;
						application.currentUser.saveToPreferences(LoginActivity.this);
						application.apiClient.setVideoNotify(LoginActivity.this,
								application.currentUser.uid,
								application.currentUser.alarmVideo, null);

						if (application.currentUser.sex == 1) {
							FirebaseMessaging.getInstance().subscribeToTopic("server_message_female");
							FirebaseMessaging.getInstance().unsubscribeFromTopic("server_message_male");
						} else {
							FirebaseMessaging.getInstance().subscribeToTopic("server_message_male");
							FirebaseMessaging.getInstance().unsubscribeFromTopic("server_message_female");
						}
						// Credentials are saved only after a successful sign-in, using the current
						// field contents and the checkbox state.
						saveCredentials();
						openMain();
					}
				});

	}

	public static boolean isValidEmail(String email) {
		boolean valid = false;
		String regex = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(email);
		if (matcher.matches()) {
			valid = true;
		}
		return valid;
	}

	/**
	 * Also called from onCreate; the database helper is created only when the permissions are held
	 * and only if none exists yet.
	 */
	@AfterPermissionGranted(requestCode)
	private void checkPermissions() {
		if (EasyPermissions.hasPermissions(this,
				permissions)) {
			if (application.dbHelper == null)
				application.dbHelper = new IxleFenDbHelper(this);
			clPermission.setVisibility(View.GONE);
		} else {
			clPermission.setVisibility(View.VISIBLE);
		}
	}

	private void initViews() {
		// checkPermissions runs after this in onCreate, so the panel hidden here reappears when
		// permissions are missing.
		clPermission.setVisibility(View.GONE);
		llLogin.setVisibility(View.VISIBLE);
		llRegisterEmail.setVisibility(View.GONE);

		// tos
		SpannableStringBuilder mSpannableString;
		// Span offsets are character indexes into the literals, so editing a text means
		// recomputing them. In the English text, "Agree to  " with its two spaces is 10
		// characters, so 10–24 covers "Terms of Usage" and 29–43 covers "Privacy Policy". The
		// first span opens newInstance(0) and the second opens newInstance(1).
		if (getString(R.string.server_lang).equals("korean")) {
			mSpannableString = SpannableStringBuilder
					.valueOf("이용약관 / 개인정보처리방침에 동의합니다.");
			mSpannableString.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View v) {
					TermsAgreementViewFragment.newInstance(0).
							show(getFragmentManager(), "");
				}
			}, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mSpannableString.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View v) {
					TermsAgreementViewFragment.newInstance(1)
							.show(getFragmentManager(), "");
				}
			}, 7, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			mSpannableString = SpannableStringBuilder
					.valueOf("Agree to  Terms of Usage and Privacy Policy");
			mSpannableString.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View v) {
					TermsAgreementViewFragment.newInstance(0).
							show(getFragmentManager(), "");
				}
			}, 10, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mSpannableString.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View v) {
					TermsAgreementViewFragment.newInstance(1)
							.show(getFragmentManager(), "");
				}
			}, 29, 43, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tvAgreeTerms.setText(mSpannableString);
		// LinkMovementMethod is what lets the ClickableSpans receive taps.
		tvAgreeTerms.setMovementMethod(LinkMovementMethod.getInstance());

		etPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				// Only the Done action hides the keyboard; false is returned in every case, so the
				// editor's default handling still runs.
				switch (actionId) {
				case EditorInfo.IME_ACTION_DONE:
					hideKeyboard(LoginActivity.this);
					break;
				default:
					return false;
				}

				return false;
			}
		});

		pbLoading.setVisibility(View.GONE);
		setupUI(findViewById(R.id.rlMain));

		// Restoring first lets a stored remember flag trigger an automatic login with the restored
		// email and password, but only when all permissions are already granted.
		restoreCredentials();

		if (cbAuto.isChecked() && EasyPermissions.hasPermissions(this,
				permissions)) {
			onLogin();
		}

		// Both registration password fields share this watcher, so an edit in either one
		// re-evaluates. At four or more characters the length tick shows and the match row follows
		// equality. Below four only the tick is hidden, and the match row keeps its last state.
		TextWatcher passwordWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (etRegPwd.getText().toString().length() >= 4) {
					ivPasswordCheck.setVisibility(View.VISIBLE);
					if (etRegPwd.getText().toString()
							.equals(etRegPwdConfirm.getText().toString())) {
						llPasswordConfirmCheck.setVisibility(View.VISIBLE);
					} else {
						llPasswordConfirmCheck.setVisibility(View.GONE);
					}
				} else {
					ivPasswordCheck.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};

		etRegPwd.addTextChangedListener(passwordWatcher);
		etRegPwdConfirm.addTextChangedListener(passwordWatcher);
	}

	private void openMain() {
		// finish() takes the login screen off the back stack once the main screen starts.
		startActivity(new Intent().setClass(this, MainActivity.class));
		finish();
	}

	void restoreCredentials() {
		// append adds to whatever text the fields already hold rather than replacing it.
		etEmail.append(SPUtils.getInstance("login").getString("email"));
		etPwd.append(AuthUtils.decryptPassword(SPUtils.getInstance("login").getString("password")));
		cbAuto.setChecked(SPUtils.getInstance("login").getBoolean("remember"));
	}

	void saveCredentials() {
		// Unchecking remember blanks all three stored values, so the next launch neither refills
		// the form nor auto-logs in.
		if (cbAuto.isChecked()) {
			SPUtils.getInstance("login").put("email",
					etEmail.getText().toString());
			SPUtils.getInstance("login").put("password",
					AuthUtils.encryptPassword(etPwd.getText().toString()));
			SPUtils.getInstance("login").put("remember", true);

		} else {
			SPUtils.getInstance("login").put("email", "");
			SPUtils.getInstance("login").put("password", "");
			SPUtils.getInstance("login").put("remember", false);
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes only when ExitHelper.shouldExit() returns true; otherwise the back press does
		// nothing further here.
		if (exitHelper.shouldExit())
			finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ButterKnife.bind(this);
		exitHelper = new ExitHelper(LoginActivity.this);
		application = (MyApplication) getApplicationContext();
		initViews();
		checkPermissions();
		// First start: the terms, then the permission notice, then the tutorial.
		if (!SPUtils.getInstance("login").getBoolean("agreed"))
			startActivityForResult(new Intent(this, TermsAgreementActivity.class), 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 2 is the terms screen and request 3 the permission agreement. "agreed" is stored
		// only after both return RESULT_OK, so backing out of either leaves it false and the chain
		// starts again on the next onCreate.
		if (resultCode == RESULT_OK && requestCode == 2) {
			startActivityForResult(new Intent(this, PermissionAgreementActivity.class), 3);
		} else if (resultCode == RESULT_OK && requestCode == 3) {
			SPUtils.getInstance("login").put("agreed", true);
			startActivity(new Intent(this, TutorialActivity.class));
		}
	}

	@OnClick(R.id.btGoRegister)
	void onGoRegister() {
		llLogin.setVisibility(View.GONE);
		llRegisterEmail.setVisibility(View.VISIBLE);
	}

	@OnClick(R.id.btLogin)
	void onLogin() {

		// Checks run in order and only the first failure is reported; login is called only for a
		// non-empty password and a well-formed email.
		if (etEmail.getText().toString().isEmpty()) {
			Toast.makeText(this, R.string.register_input_email,
					Toast.LENGTH_SHORT).show();
		} else if (etPwd.getText().toString().isEmpty()) {
			Toast.makeText(this, R.string.register_input_password,
					Toast.LENGTH_SHORT).show();
		} else {

			String email = etEmail.getText().toString();
			String password = etPwd.getText().toString();

			if (isValidEmail(email)) {
				login("email", email, password);
			} else {
				Toast.makeText(LoginActivity.this,
						R.string.login_toast_invalid_email_format,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@OnClick(R.id.btPermissionAgree)
	void onPermissionAgree() {
		// The outcome arrives through onRequestPermissionsResult, which forwards it to
		// EasyPermissions.
		EasyPermissions.requestPermissions(this, null,
				requestCode, permissions);
	}

	@Override
	public void onPermissionsDenied(int requestCode,
			List<String> perms) {

		// Some permissions have been denied
		if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
			new AppSettingsDialog.Builder(this).build().show();
		} else {
			clPermission.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode,
			List<String> perms) {
		// Some permissions have been granted
	}

	@OnClick(R.id.btRegisterEmail)
	void onRegisterEmail() {
		// The first failing check wins. A mismatched confirmation is also cleared so it must be
		// typed again. The four-character minimum matches the password watcher's threshold.
		if (etRegEmail.getText().toString().isEmpty()) {
			Toast.makeText(this, R.string.login_toast_input_email,
					Toast.LENGTH_SHORT).show();
		} else if (!isValidEmail(etRegEmail.getText().toString())) {
			Toast.makeText(this, R.string.login_toast_invalid_email_format,
					Toast.LENGTH_SHORT).show();
		} else if (etRegPwd.getText().toString().isEmpty()) {
			Toast.makeText(this, R.string.login_toast_input_password,
					Toast.LENGTH_SHORT).show();
		} else if (etRegPwd.getText().toString().length() < 4) {
			Toast.makeText(this,
					R.string.login_toast_input_password_too_short,
					Toast.LENGTH_SHORT).show();
		} else if (etRegPwdConfirm.getText().toString().isEmpty()) {
			Toast.makeText(this, R.string.login_toast_input_confirm_password,
					Toast.LENGTH_SHORT).show();
		} else if (!etRegPwd.getText().toString()
				.equals(etRegPwdConfirm.getText().toString())) {
			etRegPwdConfirm.setText("");
			Toast.makeText(this,
					R.string.login_toast_input_correct_confirm_password,
					Toast.LENGTH_SHORT).show();
		} else if (!cbAgreeTerms.isChecked()) {
			Toast.makeText(this, R.string.login_toast_need_agree_terms,
					Toast.LENGTH_SHORT).show();
		} else {
			registerEmail(etRegEmail.getText().toString(), etRegPwd.getText()
					.toString());
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions,
			int[] grantResults) {
		// Forwarding lets EasyPermissions call onPermissionsGranted or onPermissionsDenied and
		// re-run the annotated checkPermissions.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Forward results to EasyPermissions
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions,
										 grantResults, this);
	}

	/**
	 * Walks the view tree depth-first from the given root and gives every non-EditText view a
	 * listener that hides the keyboard on touch; returning false leaves the touch to the view's
	 * own handling.
	 */
	public void setupUI(View view) {
		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideKeyboard(LoginActivity.this);
					return false;
				}
			});
		}
		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}
}
