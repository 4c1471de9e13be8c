/*
 * Keeps seven notification switches in step with flags on app.currentUser. loadSettings copies the
 * flags into the switches once in onCreate, and every switch click copies all seven back and saves
 * them with saveToPreferences.
 */
package com.ixlefen.meeting.activity;

import ad.jleaveon.v01.R;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Switch;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.TimeUtils;
import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.model.CurrentUser;

public class NotifySettingActivity extends AppCompatActivity {

    /**
     * The fields are package-private, not private, because NotifySettingActivity_ViewBinding
     * assigns them directly.
     */
    @BindView(R.id.swNotifyMessageForeground)
    Switch m_swNotifyMessageForeground;

    @BindView(R.id.swNotifyVideoForeground)
    Switch m_swNotifyVideoForeground;

    @BindView(R.id.swNotifyMessageBackground)
    Switch m_swNotifyMessageBackground;

    @BindView(R.id.swNotifyVideoBackground)
    Switch m_swNotifyVideoBackground;

    @BindView(R.id.swNotifyEventPush)
    Switch m_swNotifyEventPush;

    @BindView(R.id.swNotifySound)
    Switch m_swNotifySound;

    @BindView(R.id.swNotifyVibration)
    Switch m_swNotifyVibration;

    /**
     * Must run after ButterKnife.bind; before that every switch field is null.
     */
    protected void loadSettings() {
        MyApplication app = (MyApplication) getApplicationContext();
        CurrentUser pref = app.currentUser;

        m_swNotifySound.setChecked(pref.sound);
        m_swNotifyVibration.setChecked(pref.vibration);

        m_swNotifyMessageForeground.setChecked(pref.notifyMessageForeground);
        m_swNotifyVideoForeground.setChecked(pref.notifyVideoForeground);
        m_swNotifyMessageBackground.setChecked(pref.notifyMessageBackground);
        m_swNotifyVideoBackground.setChecked(pref.notifyVideoBackground);
        m_swNotifyEventPush.setChecked(pref.notifyPush);
    }

    /**
     * Every click copies all seven switches back, not only the one clicked, and then saves.
     * alarmVideo always follows notifyVideoForeground. Only the video-foreground, sound and
     * vibration switches are also sent through apiClient, with no callback, so the others stay
     * local.
     */
    @OnClick({R.id.swNotifySound, R.id.swNotifyVibration, R.id.swNotifyMessageForeground,
            R.id.swNotifyVideoForeground, R.id.swNotifyMessageBackground, R.id.swNotifyVideoBackground,
            R.id.swNotifyEventPush})
    void onClick(View v) {
        MyApplication app = (MyApplication) getApplicationContext();
        CurrentUser pref = app.currentUser;

        pref.sound = m_swNotifySound.isChecked();
        pref.vibration = m_swNotifyVibration.isChecked();
        pref.notifyMessageForeground = m_swNotifyMessageForeground.isChecked();
        pref.notifyVideoForeground = m_swNotifyVideoForeground.isChecked();
        pref.alarmVideo = pref.notifyVideoForeground;
        pref.notifyMessageBackground = m_swNotifyMessageBackground.isChecked();
        pref.notifyVideoBackground = m_swNotifyVideoBackground.isChecked();
        pref.notifyPush = m_swNotifyEventPush.isChecked();
        pref.saveToPreferences(this);

        if (v.getId() == R.id.swNotifyVideoForeground) {
            // The value sent is alarmVideo, which was just set equal to notifyVideoForeground.
            app.apiClient.setVideoNotify(this, pref.uid, pref.alarmVideo, null);

        } else if (v.getId() == R.id.swNotifySound) {
            app.apiClient.setNotifySound(this, pref.uid, pref.sound, null);

        } else if (v.getId() == R.id.swNotifyVibration) {
            app.apiClient.setNotifyVibration(this, pref.uid, pref.vibration, null);
        }

        //Notify push event switch.
        if (v == m_swNotifyEventPush && m_swNotifyEventPush.isChecked()) {
            Toast.makeText(this, TimeUtils.getNowString() + " " + getString(R.string.notify_setting_toast), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_setting);
        // Binding fills the seven fields and installs the click routing; both onClick and
        // loadSettings depend on it.
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        loadSettings();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the up arrow behave exactly like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
