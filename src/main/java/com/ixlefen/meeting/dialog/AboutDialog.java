/*
 * Shows the about panel as a DialogFragment and handles its actions. onCreateView sets app and
 * calls bindViews, which fills the version line and shows either the update link or the up-to-date
 * label from the "is_latest_version" flag in the "version" preferences. onClick opens a terms
 * page, the store listing or a sign-out confirmation. A successful leaveUser call clears and
 * reloads the saved user, turns off remembered login and swaps the host activity for
 * LoginActivity.
 */
package com.ixlefen.meeting.dialog;

import ad.jleaveon.v01.R;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.activity.LoginActivity;
import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.model.CurrentUser;
import com.ixlefen.meeting.utils.CommonUtils;

/**
 * Settings-style dialog: app info, update link, policy pages and sign-out. Create it through
 * newInstance; app is set again from the activity when the view is made.
 */
public class AboutDialog extends DialogFragment implements View.OnClickListener {

	private MyApplication app;

	/**
	 * DialogFragment needs a public no-argument constructor so the system can re-create it. An
	 * instance made this way gets app in onCreateView, before sign-out can read it.
	 */
	public AboutDialog() {
	}

	/**
	 * The context's application object must be MyApplication, or the cast throws
	 * ClassCastException.
	 */
	public static AboutDialog newInstance(Context context) {
		AboutDialog dialog = new AboutDialog();
		dialog.app = (MyApplication) context.getApplicationContext();
		return dialog;
	}

	TextView appInfoView, updateView, latestVersionView;

	private void bindViews(View view) {
		appInfoView = view.findViewById(R.id.tvAppInfo);
		latestVersionView = view.findViewById(R.id.tvLatestVersion);
		updateView = ((TextView) view.findViewById(R.id.tvUpdate));
		updateView.setOnClickListener(this);
		view.findViewById(R.id.btUsageAgreement).setOnClickListener(this);
		view.findViewById(R.id.btPrivacyPolicy).setOnClickListener(this);
		view.findViewById(R.id.btLocationService).setOnClickListener(this);
		view.findViewById(R.id.btOperatorAccess).setOnClickListener(this);
		view.findViewById(R.id.btClose).setOnClickListener(this);
		view.findViewById(R.id.btSignOut).setOnClickListener(this);
		// The third %s gets an empty string, so the line ends with a space: a name of "App" and
		// version "2.1" give "App 2.1 ".
		appInfoView.setText(String.format("%s %s %s", getActivity().getString(R.string.app_name), CommonUtils.getVersionName(getActivity()), ""));

		// SPUtils returns false for a key that was never saved, so the update link shows until the
		// flag is stored as true.
		if (SPUtils.getInstance("version").getBoolean("is_latest_version")) {
			updateView.setVisibility(View.GONE);
			latestVersionView.setVisibility(View.VISIBLE);
		} else {
			updateView.setVisibility(View.VISIBLE);
			latestVersionView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the three cases that break assign type; every other case returns, so the final
		// terms call only ever sees 1, 2 or 3.
		int type;
		switch (v.getId()) {
			case R.id.btClose:
				dismiss();
				return;
			case R.id.btPrivacyPolicy:
				type = 1;
				break;
			case R.id.btLocationService:
				type = 2;
				break;
			case R.id.btOperatorAccess:
				type = 3;
				break;
			case R.id.tvUpdate:
				try {
					// The market URI opens the store app; when no activity can handle it, the same
					// package page is opened over the web instead.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
				}
				return;
			case R.id.btUsageAgreement:
				// The usage agreement passes type 0 straight away and uses an empty tag, unlike
				// the other terms pages.
				TermsAgreementViewFragment.newInstance(0).show(getFragmentManager(), "");
				return;
			case R.id.btSignOut:
				// No cancel listener is passed, so the cancel button only closes the confirmation
				// and nothing else happens.
				MessageDialog.createTwoButtons(getActivity(),
						getString(R.string.sign_out_title),
						getString(R.string.sign_out_desc),
						getString(R.string.sign_out_confirm),
						getString(R.string.sign_out_cancel),
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Sign out.
								app.apiClient.leaveUser(getActivity(), app.currentUser.uid, CommonUtils.getDeviceId(getActivity()), new ApiClient.ApiCallback() {
									@Override
									public void onFailure(int code, String msg) {
										// On failure the server message is shown and nothing is
										// cleared, so the user stays signed in.
										Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onSuccess(ApiClient.ApiResult result) {
										// Clearing must come before currentUser is reloaded, so
										// the reload reads the cleared preferences rather than the
										// old user's.
										app.currentUser.clearPreferences(getActivity());
										// The chat ends with the user, and no one stays signed in.
										app.xmppClient.stop();
										app.currentUser = CurrentUser.loadFromPreferences(getActivity());
										// The login screen would sign the saved user straight back in.
										SPUtils.getInstance("login").put("remember", false);
										getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
										// Finishing the host activity removes it from the back
										// stack, so pressing back from login does not return to
										// it.
										getActivity().finish();
									}
								});
							}
						});
				return;
			default:
				return;
		}
		TermsAgreementViewFragment.newInstance(type).show(getFragmentManager(), null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// requestFeature has to run before the dialog's content is set, which DialogFragment does
		// with the view returned here.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_about, container, false);
		app = (MyApplication) getActivity().getApplicationContext();
		bindViews(view);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		// getDialog is null when the fragment is shown embedded rather than as a dialog, and then
		// there is no window to size.
		if (dialog == null) {
			return;
		}
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.horizontalMargin = 0;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

}
