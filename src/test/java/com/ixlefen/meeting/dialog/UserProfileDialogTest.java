/*
 * Robolectric tests of the user profile sheet, a fragment dialog. The first test shows the sheet
 * on a bare activity, recreates that activity and checks the rebuilt sheet still shows its user.
 * The second registers a user under a per-run name, opens the home screen and taps her tile in the
 * live list. It then checks follow and unfollow, report, chat and call: chat opens the note dialog
 * and removes the sheet, so the sheet is reopened before the call.
 */
package com.ixlefen.meeting.dialog;

import static com.ixlefen.meeting.MomentTestUsers.app;
import static com.ixlefen.meeting.fragment.LiveUserFragmentTest.home;
import static com.ixlefen.meeting.fragment.LiveUserFragmentTest.row;
import static com.ixlefen.meeting.fragment.LiveUserFragmentTest.texts;
import static com.ixlefen.meeting.fragment.LiveUserFragmentTest.users;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.jleaveon.v01.R;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.TestServers;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.activity.VideoCallSendActiviy;
import com.ixlefen.meeting.model.CurrentUser;
import com.ixlefen.meeting.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserProfileDialogTest {

    /** Taps nickname's tile in the home screen's live list and returns the profile sheet it opens. */
    private static UserProfileDialog openProfile(MainActivity home, String nickname) {
        final RecyclerView list = home.findViewById(R.id.list);
        // The list loads from the server, so the test waits until the nickname appears.
        TestServers.await(() -> texts(list).contains(nickname));
        // Every tile whose nickname matches is clicked, because the loop does not stop at the
        // first match.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View tile = row(list, i);
            if (((TextView) tile.findViewById(R.id.tvUserNickname)).getText().toString().equals(nickname)) {
                tile.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is found among the activity's fragments, since it is shown as a fragment
        // rather than as a plain Dialog.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserProfileDialog && f.isAdded()) return (UserProfileDialog) f;
        }
        throw new AssertionError("no profile sheet");
    }

    @Test
    public void theSheetMadeAgainByTheSystemShowsItsUser() {
        User her = new User();
        her.uid = 5;
        her.nickname = "Ria";
        her.sex = 1;
        // On a plain AppCompatActivity host, only the sheet's own saved state can supply the user
        // after recreation.
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        UserProfileDialog.newInstance(host.get(), her).show(host.get().getSupportFragmentManager(), "profile");
        shadowOf(Looper.getMainLooper()).idle();
        // Recreating destroys and rebuilds the activity, and the sheet is then found again by its
        // "profile" tag.
        AppCompatActivity again = host.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = again.getSupportFragmentManager().findFragmentByTag("profile").getView();
        assertEquals("Ria", ((TextView) sheet.findViewById(R.id.profileNameTextView)).getText().toString());
    }

    @Test
    public void profileSheetFollowsChatsReportsAndCalls() {
        // nanoTime modulo 1,000,000 gives names such as "Up123456Her", so tiles from earlier runs
        // against the same server do not match.
        String run = "Up" + System.nanoTime() % 1000000;
        // Called only for its effect, before any users are created.
        TestServers.api();
        CurrentUser her = users(1, "", false, run + "Her").get(0);
        MainActivity home = home(run + "Me", "");

        UserProfileDialog sheet = openProfile(home, run + "Her");
        Button follow = sheet.getView().findViewById(R.id.followButton);
        assertEquals(home.getString(R.string.user_follow), follow.getText().toString());
        // Each tap toggles the friend row in the database and swaps the button text between follow
        // and unfollow.
        follow.performClick();
        assertTrue(app().dbHelper.isFriend(her));
        assertEquals(home.getString(R.string.user_unfollow), follow.getText().toString());
        follow.performClick();
        assertFalse(app().dbHelper.isFriend(her));

        sheet.getView().findViewById(R.id.btReportDisLike).performClick();
        // The report is confirmed here and finishes asynchronously, so the test waits for the
        // completion toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.btOk).performClick();
        TestServers.await(() -> home.getString(R.string.user_report_completed).equals(ShadowToast.getTextOfLatestToast()));

        sheet.getView().findViewById(R.id.chatButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoteDialog);
        // Opening chat also removes the sheet, so it must be reopened for the call.
        assertFalse(sheet.isAdded());

        sheet = openProfile(home, run + "Her");
        // The permissions are granted up front so the call goes ahead without a prompt.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO);
        // This static value carries over between tests, so it is reset before the call.
        MyApplication.lastCallCancelTime = 0;
        sheet.getView().findViewById(R.id.callButton).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoCallSendActiviy.class.getName(), call.getComponent().getClassName());
        // The called user travels as a Serializable extra under "user_info".
        assertEquals(her.uid, ((User) call.getSerializableExtra("user_info")).uid);
    }
}
