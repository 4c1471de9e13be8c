package com.ixlefen.meeting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.jleaveon.v01.R;

import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixlefen.meeting.MomentTestUsers;
import com.ixlefen.meeting.TestServers;
import com.ixlefen.meeting.model.CurrentUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My profile (issue 5, job 4): user/getProfile fills the form, user/updateProfile saves it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    private static String text(ProfileActivity p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    @Test
    public void profileIsLoadedEditedAndLoadedBack() {
        CurrentUser me = MomentTestUsers.signIn("Pia", 250);
        me.nickname = "stale";
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TestServers.await(() -> text(profile, R.id.etNickname).equals("Pia"));
        assertEquals("250", text(profile, R.id.tvPoint));
        assertEquals("1995" + profile.getString(R.string.common_year), text(profile, R.id.tvAge));

        ((EditText) profile.findViewById(R.id.etNickname)).setText("Pia2");
        ((EditText) profile.findViewById(R.id.tvMotto)).setText("New motto");
        profile.findViewById(R.id.btRegister).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestServers.await(profile::isFinishing);
        assertEquals(profile.getString(R.string.profile_update_completed), ShadowToast.getTextOfLatestToast());

        MomentTestUsers.app().currentUser.nickname = "stale";
        MomentTestUsers.app().currentUser.motto = "stale";
        ProfileActivity again = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TestServers.await(() -> text(again, R.id.etNickname).equals("Pia2"));
        assertEquals("New motto", text(again, R.id.tvMotto));
        assertTrue(CurrentUser.loadFromPreferences(again).nickname.equals("Pia2"));
    }

    @Test
    public void theServersVideoAlarmReplacesTheCachedOne() {
        CurrentUser me = MomentTestUsers.signIn("Paz", 0);
        MomentTestUsers.call(cb -> MomentTestUsers.app().apiClient.setVideoNotify(MomentTestUsers.app(), me.uid, false, cb));
        me.alarmVideo = true;
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TestServers.await(() -> ((RadioButton) profile.findViewById(R.id.btAlarmVideoOff)).isChecked());
        assertFalse(CurrentUser.loadFromPreferences(profile).alarmVideo);
    }
}
