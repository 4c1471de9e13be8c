/*
 * Lets the user edit the profile of the shared current user held in MyApplication. onCreate binds
 * the views, initViews builds the year list and registers this class as click listener,
 * populateFields shows the cached user, and loadProfile fetches fresh data from the server and
 * shows it again. The register button validates the required fields, then submitProfile sends the
 * update. On success the reply is copied into currentUser, saved to preferences, and the screen
 * finishes. Birth year and country are picked from dialogs, and the chosen country code travels in
 * tvCountry's tag.
 */
package com.ixlefen.meeting.activity;

import ad.jleaveon.v01.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.model.Events;
import com.ixlefen.meeting.utils.CommonUtils;
import com.ixlefen.meeting.utils.KeyboardUtils;
import com.ixlefen.meeting.utils.StringUtils;

import java.text.NumberFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * One onClick method serves all views that initViews registers, dispatching on view ID.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener {
    
    @BindView(R.id.etNickname)
    EditText etNickname;

    @BindView(R.id.etMail)
    EditText etMail;

    @BindView(R.id.tvAge)
    TextView tvAge;

    @BindView(R.id.tvCountry)
    TextView tvCountry;

    @BindView(R.id.tvMotto)
    EditText tvMotto;

    @BindView(R.id.tvPoint)
    TextView tvPoint;

    @BindView(R.id.tvCash)
    TextView tvCash;

    @BindView(R.id.btSexMale)
    RadioButton btSexMale;

    @BindView(R.id.btSexFemale)
    RadioButton btSexFemale;

    @BindView(R.id.swSound)
    Switch swSound;

    @BindView(R.id.swVibration)
    Switch swVibration;

    @BindView(R.id.btAlarmVideoOn)
    RadioButton btAlarmVideoOn;

    @BindView(R.id.btAlarmVideoOff)
    RadioButton btAlarmVideoOff;

    @BindView(R.id.btWaitingOn)
    RadioButton btWaitingOn;

    @BindView(R.id.btWaitingOff)
    RadioButton btWaitingOff;

    @BindView(R.id.btWithdraw)
    Button btWithdraw;

    /**
     * Assigned in onCreate before initViews; every method that reads currentUser depends on that
     * order.
     */
    private MyApplication app;
    /**
     * Labels for the year picker, filled in initViews; the dialog's item index maps directly into
     * this list.
     */
    ArrayList<String> yearList = new ArrayList<>();
    
    private void populateFields() {
        etMail.setText(app.currentUser.email);
        etNickname.setText(app.currentUser.nickname);
        tvMotto.setText(app.currentUser.motto);
        // Shows the birth value followed by the year suffix; submitProfile strips that suffix
        // again before parsing.
        tvAge.setText(app.currentUser.birth + getString(R.string.common_year));
        // Sex 0 checks male and 1 checks female; any other value leaves both buttons unchecked.
        btSexMale.setChecked(app.currentUser.sex == 0);
        btSexFemale.setChecked(app.currentUser.sex == 1);

        tvCountry.setText(app.currentUser.flag);
        // The text shows the flag value, while the tag holds the country code that submitProfile
        // sends.
        tvCountry.setTag(app.currentUser.country);

        swSound.setChecked(app.currentUser.sound);
        swVibration.setChecked(app.currentUser.vibration);
        btAlarmVideoOn.setChecked(app.currentUser.alarmVideo);
        btAlarmVideoOff.setChecked(!app.currentUser.alarmVideo);
        btWaitingOn.setChecked(app.currentUser.waiting);
        btWaitingOff.setChecked(!app.currentUser.waiting);

        // Grouped using the default locale, for example 12345 shows as "12,345" in an English
        // locale.
        tvPoint.setText(NumberFormat.getNumberInstance().format(app.currentUser.point));
        tvCash.setText(NumberFormat.getNumberInstance().format(app.currentUser.cash));
    }

    private void loadProfile() {
        // Failure is ignored, so the screen keeps the cached values that populateFields already
        // showed.
        app.apiClient.getMyInfo(this, app.currentUser.uid, CommonUtils.getDeviceId(this), new ApiClient.ApiCallback() {
            @Override
            public void onFailure(int status, String message) {
            }

            @Override
            public void onSuccess(ApiClient.ApiResult data) {
                // The cast assumes the client delivers a RoomResult here; any other result type
                // throws ClassCastException.
                ApiClient.RoomResult result = (ApiClient.RoomResult)data;

                app.currentUser.uid = result.user.uid;
                app.currentUser.nickname = result.user.nickname;
                app.currentUser.email = result.user.email;
                app.currentUser.motto = result.user.motto;
                app.currentUser.sex = result.user.sex;
                app.currentUser.birth = result.user.birth;
                app.currentUser.country = result.user.country;
                app.currentUser.flag = result.user.flag;

                app.currentUser.sound = result.user.sound;
                app.currentUser.vibration = result.user.vibration;
                app.currentUser.waiting = result.user.waiting;
                app.currentUser.alarmVideo = result.user.alarmVideo;

                app.currentUser.point = result.user.point;
                app.currentUser.cash = result.user.cash;
                app.currentUser.userPoint = result.user.userPoint;

                // Saved before the fields are refilled, so the stored copy and the screen match
                // the server reply.
                app.currentUser.saveToPreferences(ProfileActivity.this);

                populateFields();
            }
        });
    }

    private void showYearDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.common_select_year);
        // Each label is the year followed by the same suffix populateFields uses, so submitProfile
        // can strip it the same way.
        builder.setItems(yearList.toArray(new String[yearList.size()]), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                tvAge.setText(yearList.get(item));
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.setCancelable(true);
        alert.show();
    }

    private void showCountryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.common_select_country);
        builder.setItems(R.array.country_name, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Name and code come from two parallel arrays at the same index, so both arrays
                // must share length and order.
                String country = getResources().getStringArray(R.array.country_name)[item];
                String code = getResources().getStringArray(R.array.country_code)[item];
                tvCountry.setText(country);
                tvCountry.setTag(code);
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.setCancelable(true);
        alert.show();
    }

    private void validateAndSubmit() {
        // Zero means no error; the checks run in the order nickname, age, motto, and the first
        // empty one sets the message.
        int msg = 0;

        if(StringUtils.isEmpty(etNickname.getText().toString())) {
            msg = R.string.profile_nickname_empty;
        } else if(StringUtils.isEmpty(tvAge.getText().toString())) {
            msg = R.string.profile_birth_empty;
        } else if(StringUtils.isEmpty(tvMotto.getText().toString())) {
            msg = R.string.profile_motto_empty;
        }

        if(msg != 0) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } else {
            submitProfile();
        }
    }

    private void submitProfile() {
        // Sends 0 only when male is checked; if neither button is checked, 1 is sent.
        int sex = !(btSexMale.isChecked()) ? 1 : 0;

        String birthYear = tvAge.getText().toString();
        // For example "1990" plus the suffix becomes "1990"; if anything else remains, parseInt
        // throws NumberFormatException.
        birthYear = birthYear.replace(getString(R.string.common_year), "");

        // The profile image is passed on unchanged from currentUser, and the country code is taken
        // from tvCountry's tag set by populateFields or the country dialog.
        app.apiClient.updateMyInfo(this, app.currentUser.uid, app.currentUser.profileImage, etMail.getText().toString(), etNickname.getText().toString(),
                sex, Integer.parseInt(birthYear), tvMotto.getText().toString(),
                false, btAlarmVideoOn.isChecked(), swSound.isChecked(), swVibration.isChecked(), btWaitingOn.isChecked(),
                (String) tvCountry.getTag(), new ApiClient.ApiCallback() {
                    @Override
                    public void onFailure(int status, String message) {
                        // Shows the server's message; the screen stays open so the user can retry.
                        Toast.makeText(ProfileActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ApiClient.ApiResult data) {
                        ApiClient.RoomResult result = (ApiClient.RoomResult)data;

                        // The server's reply replaces the local values, alarmVideo included.
                        app.currentUser.uid = result.user.uid;
                        app.currentUser.nickname = result.user.nickname;
                        app.currentUser.email = result.user.email;
                        app.currentUser.motto = result.user.motto;
                        app.currentUser.sex = result.user.sex;
                        app.currentUser.birth = result.user.birth;
                        app.currentUser.country = result.user.country;
                        app.currentUser.flag = result.user.flag;
                        app.currentUser.sound = result.user.sound;
                        app.currentUser.vibration = result.user.vibration;
                        app.currentUser.alarmVideo = result.user.alarmVideo;
                        app.currentUser.waiting = result.user.waiting;

                        app.currentUser.point = result.user.point;
                        app.currentUser.cash = result.user.cash;
                        app.currentUser.userPoint = result.user.userPoint;

                        app.currentUser.saveToPreferences(ProfileActivity.this);

                        Toast.makeText(ProfileActivity.this, R.string.profile_update_completed, Toast.LENGTH_LONG).show();
                        // Finishes only after the update is saved; on failure the activity stays.
                        finish();
                    }
                });
    }

    private void initViews() {
        tvAge.setOnClickListener(this);
        tvCountry.setOnClickListener(this);

        // btWithdraw is looked up here by ID even though it is also bound; both refer to the same
        // view.
        findViewById(R.id.btCharge).setOnClickListener(this);
        findViewById(R.id.btWithdraw).setOnClickListener(this);
        findViewById(R.id.btRegister).setOnClickListener(this);

        // Counts down inclusively from 2000 to 1950, giving 51 entries with the newest first.
        for (int i = 2000; i >= 1950; i--)
            yearList.add(String.format("%d%s", i, getString(R.string.common_year)));

        // Hidden when the country code is "ch"; currentUser.country must be non-null here, because
        // equals is called on it.
        btWithdraw.setVisibility(app.currentUser.country.equals("ch") ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        ButterKnife.bind(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must come before initViews and populateFields, which both read app.currentUser.
        app = (MyApplication) getApplicationContext();
        initViews();
        // Cached values appear at once; loadProfile then overwrites them when the asynchronous
        // reply arrives.
        populateFields();
        loadProfile();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onClick(View view) {
        // Hides the keyboard on any click, using etNickname's window.
        KeyboardUtils.hideKeyboard(this, etNickname);

        switch (view.getId()) {
            case R.id.btCharge:
                // Finishes this screen and posts a DisconnectEvent for any EventBus subscribers.
                finish();
                EventBus.getDefault().post(new Events.DisconnectEvent());
                break;
            case R.id.btWithdraw:
                startActivity(new Intent(this, RefundActivity.class));
                break;
            case R.id.btRegister:
                validateAndSubmit();
                break;
            case R.id.tvAge:
                showYearDialog();
                break;
            case R.id.tvCountry:
                showCountryDialog();
                break;
        }
    }
}
