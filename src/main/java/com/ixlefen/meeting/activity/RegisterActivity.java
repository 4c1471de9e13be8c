package com.ixlefen.meeting.activity;

import ad.jleaveon.v01.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.utils.CommonUtils;
import com.ixlefen.meeting.utils.ExitHelper;
import com.ixlefen.meeting.utils.KeyboardUtils;
import com.ixlefen.meeting.utils.StringUtils;

import java.util.ArrayList;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private MyApplication app;

    private String loginType = "";
    private String email = "";
    private String password = "";

    private ExitHelper exitHelper;
    @BindView(R.id.llCode)
    LinearLayout llCode;
    @BindView(R.id.etCode)
    EditText etCode;
    @BindView(R.id.etNickname)
    EditText etNickname;
    @BindView(R.id.tvAge)
    TextView tvAge;
    @BindView(R.id.tvMotto)
    EditText tvMotto;
    @BindView(R.id.btSexMale)
    RadioButton btSexMale;
    @BindView(R.id.btAlarmNoteOn)
    RadioButton btAlarmNote;
    @BindView(R.id.btAlarmVideoOn)
    RadioButton btAlarmVideo;
    @BindView(R.id.btRegister)
    Button btRegister;
    @BindView(R.id.pbLoading)
    ProgressBar pbLoading;

    ArrayList<String> yearOptions = new ArrayList<>();

    /**
     * Reads the login type, email and password from the launching intent. If the email or password
     * is empty, the activity finishes and returns false, so onCreate skips view setup.
     */
    private boolean checkIntentParams() {
        if (getIntent() != null) {
            loginType = getIntent().getStringExtra("login_type");
            email = getIntent().getStringExtra("email");
            password = getIntent().getStringExtra("password");

        }
        if (StringUtils.isEmpty(email) || StringUtils.isEmpty(password)) {
            finish();
            return false;
        } else return true;
    }


    private void setupViews() {
        tvAge.setOnClickListener(this);
        // Years run from 2000 down to 1950, giving 51 entries with the newest first. Each entry is
        // the year plus the localized year suffix, and submitRegistration strips that suffix back
        // off.
        for (int year = 2000; year >= 1950; year--)
            yearOptions.add(String.format("%d%s", year, getString(R.string.common_year)));
        btRegister.setOnClickListener(this);
        pbLoading.setVisibility(View.GONE);

    }

    private void showYearPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.common_select_year);
        builder.setItems(yearOptions.toArray(new String[yearOptions.size()]),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The which value indexes yearOptions, because the dialog items were built
                        // from that list in the same order.
                        tvAge.setText(yearOptions.get(which));
                        dialog.dismiss();
                    }
                });

        // Getting the instance of AlertDialog from
        // AlertDialog.Builder
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.setCancelable(true);
        alert.show();
    }

    private void submitRegistration() {
        if (StringUtils.isBlank(etNickname.getText().toString())) {
            Toast.makeText(this, R.string.profile_nickname_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(tvAge.getText().toString())) {
            Toast.makeText(this, R.string.profile_birth_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(tvMotto.getText().toString())) {
            Toast.makeText(this, R.string.profile_motto_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        // The button stays disabled and the progress bar stays visible until the request answers.
        // This keeps a second tap from sending another registration, and onFailure undoes both.
        btRegister.setEnabled(false);
        pbLoading.setVisibility(View.VISIBLE);


        String referrer_path = app.currentUser.getReferrerPath(this);
        String referrer_id = app.currentUser.getReferrerId(this);
        // Sex is sent as 0 when the male button is checked and 1 otherwise. The birth year is
        // recovered by removing the year suffix from the picked label, so the label must keep the
        // form built in setupViews or parseInt throws.
        app.apiClient.register(this,
                loginType,
                email,
                password,
                "",
                etNickname.getText().toString(),
                tvMotto.getText().toString(),
                btSexMale.isChecked() ? 0 : 1,
                Integer.parseInt(tvAge.getText().toString().replace(getString(R.string.common_year), "")),
                CommonUtils.getDeviceId(this),
                FirebaseInstanceId.getInstance().getToken(),
                btAlarmNote.isChecked(),
                btAlarmVideo.isChecked(),
                referrer_path,
                referrer_id,
                new ApiClient.ApiCallback() {
                    @Override
                    public void onFailure(int code, String msg) {
                        Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
                        pbLoading.setVisibility(View.GONE);
                        btRegister.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(ApiClient.ApiResult result) {
                        // The result is cast to RoomResult, and its user becomes the current user.
                        // The user is saved to preferences before MainActivity starts, and this
                        // screen then finishes.
                        ApiClient.RoomResult roomResult = (ApiClient.RoomResult) result;

                        app.currentUser = roomResult.user;
                        app.currentUser.saveToPreferences(RegisterActivity.this);
                        Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen only when ExitHelper agrees.
        if (exitHelper.shouldExit())
            finish();
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden on every click, before the view id is dispatched.
        KeyboardUtils.hideKeyboard(this, etNickname);
        switch (view.getId()) {
            case R.id.btRegister:
                submitRegistration();
                break;
            case R.id.tvAge:
                showYearPicker();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        exitHelper = new ExitHelper(this);
        app = (MyApplication) getApplicationContext();
        // When the intent parameters are missing, finish() has already been called, so the views
        // are never set up.
        if (!checkIntentParams())
            return;
        setupViews();
    }
}
