package com.ixlefen.meeting.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.jleaveon.v01.R;

import android.os.Looper;

import com.ixlefen.meeting.MomentTestUsers;
import com.ixlefen.meeting.TestServers;
import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.model.CurrentUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Notification settings (issue 5, job 5): switches go to the preferences, three also to the server. */
@RunWith(RobolectricTestRunner.class)
public class NotifySettingActivityTest {

    @Test
    public void switchesAreSavedAndThreeAreSent() {
        CurrentUser me = MomentTestUsers.signIn("Nia", 0);
        NotifySettingActivity settings = Robolectric.buildActivity(NotifySettingActivity.class).setup().get();
        for (int id : new int[] {R.id.swNotifySound, R.id.swNotifyVibration, R.id.swNotifyVideoForeground, R.id.swNotifyMessageBackground}) {
            settings.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        CurrentUser saved = CurrentUser.loadFromPreferences(settings);
        assertFalse(saved.sound || saved.vibration || saved.notifyVideoForeground || saved.notifyMessageBackground);
        assertFalse(saved.alarmVideo);
        assertTrue(saved.notifyMessageForeground && saved.notifyVideoBackground);

        TestServers.await(() -> {
            CurrentUser server = ((ApiClient.RoomResult) MomentTestUsers.call(cb ->
                    MomentTestUsers.app().apiClient.getMyInfo(settings, me.uid, "", cb))).user;
            return !server.sound && !server.vibration && !server.alarmVideo;
        });
    }
}
