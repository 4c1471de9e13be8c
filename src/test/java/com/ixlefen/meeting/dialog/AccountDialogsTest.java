/*
 * Robolectric tests of the home screen's dialogs: About with its sign-out confirmation, the quit
 * alert on back, and the profile-event dialog. setUp stores a signed-in user in preferences and
 * only then builds MainActivity. The click helper drains the main looper around each tap, so shown
 * dialogs and posted work complete. The sign-out test goes on to check that the login screen does
 * not sign the saved user back in, and that the next user to log in gets the chat connection under
 * their own uid.
 */
package com.ixlefen.meeting.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.jleaveon.v01.R;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.ixlefen.meeting.MomentTestUsers;
import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.TestServers;
import com.ixlefen.meeting.activity.LoginActivity;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.activity.ProfileActivity;
import com.ixlefen.meeting.activity.SplashActivityTest;
import com.ixlefen.meeting.model.CurrentUser;
import com.ixlefen.meeting.utils.AuthUtils;
import com.ixlefen.meeting.xmpp.ChatPeer;
import com.ixlefen.meeting.xmpp.XmppPacket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** About / sign-out, quit and the profile-event dialog on the home screen (issue 5, job 7). */
@RunWith(RobolectricTestRunner.class)
public class AccountDialogsTest {
    private CurrentUser me;
    private MainActivity main;

    @Before
    public void setUp() {
        me = MomentTestUsers.signIn("Abe", 100);
        // The user is stored before MainActivity is built, so the activity starts with a signed-in
        // user in preferences. The sign-out test later checks that this saved uid becomes -1.
        me.saveToPreferences(MomentTestUsers.app());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Clicks once the dialog is laid out, as a user can (ButterKnife's debouncing needs the view attached). */
    private static void click(Dialog d, int id) {
        // Idling before the click lets the dialog finish showing. Idling after it runs whatever
        // the click posted, such as a dismiss or the next dialog.
        shadowOf(Looper.getMainLooper()).idle();
        d.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsTheVersionAndSignOutEndsTheChatAndReturnsToLogin() throws Exception {
        MyApplication app = MomentTestUsers.app();
        // These saved login values include the encrypted password and the remember and agreed
        // flags. The test later checks that the login screen does not use them to sign back in.
        SPUtils login = SPUtils.getInstance("login");
        login.put("email", me.email);
        login.put("password", AuthUtils.encryptPassword("secret1"));
        login.put("remember", true);
        login.put("agreed", true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Waits for a live chat login, so that sign-out is shown to disconnect a real connection.
        ChatPeer.awaitLoggedIn(app);
        // A PopupMenu only supplies a Menu object, so the activity's own options menu can be built
        // and an item selected directly.
        Menu menu = new PopupMenu(main, main.getWindow().getDecorView()).getMenu();
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(R.id.menu_about));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog about = ShadowDialog.getLatestDialog();
        // The expected text is the app name followed by " 1.0 ", including the trailing space.
        assertEquals(main.getString(R.string.app_name) + " 1.0 ", text(about, R.id.tvAppInfo));
        // Sign-out opens a confirmation dialog, and its OK button is clicked next.
        click(about, R.id.btSignOut);
        click(ShadowDialog.getLatestDialog(), R.id.btOk);
        // The activity finishes asynchronously after sign-out, so the test waits for it.
        TestServers.await(main::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(-1, CurrentUser.loadFromPreferences(main).uid);
        assertFalse(app.currentUser.isLoggedIn());
        assertFalse(app.xmppClient.isConnected());
        // The login screen stays: it does not sign the saved user back in.
        LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(loginScreen.findViewById(R.id.btLogin).isEnabled());
        assertEquals(null, shadowOf(loginScreen).getNextStartedActivity());

        // The next user to sign in on this run gets the chat as themselves.
        CurrentUser bob = MomentTestUsers.register("Bob", 100);
        // Cy connects before Bob logs in. After the login, Cy's text to Bob must be stored under
        // Cy, which proves the new session belongs to Bob.
        ChatPeer peer = ChatPeer.connect(app, "Cy");
        ((EditText) loginScreen.findViewById(R.id.etEmail)).setText(bob.email);
        ((EditText) loginScreen.findViewById(R.id.etPwd)).setText("secret1");
        loginScreen.findViewById(R.id.btLogin).performClick();
        // MainActivity is started from the intent the login screen launched, following the same
        // path a device would.
        Robolectric.buildActivity(MainActivity.class, SplashActivityTest.nextScreen(loginScreen)).setup();
        ChatPeer.awaitLoggedIn(app);
        // The chat connection's user must begin with Bob's uid followed by "@".
        assertTrue(ChatPeer.connectionOf(app).getUser().startsWith(bob.uid + "@"));
        peer.send(bob, XmppPacket.PacketType.PacketType_Message, XmppPacket.PacketSubType.PacketSubType_Message_Text, "hi");
        TestServers.await(() -> app.dbHelper.getMessagesByUser(peer.user).size() == 1);
        peer.close();
    }

    @Test
    public void aboutMadeAgainByTheSystemStillSignsOut() {
        // The dialog is made with its no-argument constructor, as the system does when it
        // recreates it. Sign-out must work without any state set by the menu path.
        new AboutDialog().show(main.getFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowDialog.getLatestDialog(), R.id.btSignOut);
        click(ShadowDialog.getLatestDialog(), R.id.btOk);
        TestServers.await(main::isFinishing);
        assertFalse(MomentTestUsers.app().currentUser.isLoggedIn());
    }

    @Test
    public void quitAlertExits() {
        // Back shows the quit alert instead of finishing straight away.
        main.onBackPressed();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertEquals("Quit " + main.getString(R.string.app_name) + "?", text(quit, R.id.tvTitle));
        click(quit, R.id.btCancel);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        click(ShadowDialog.getLatestDialog(), R.id.btOk);
        assertTrue(main.isFinishing());
    }

    @Test
    public void profileEventGoesToProfileOrHidesForADay() {
        ProfileEventDialog event = ProfileEventDialog.show(main);
        assertTrue(text(event, R.id.tvHint1).contains(me.profileEventPoint + " POINT!"));
        // Choosing "don't show today" and then closing stores a timestamp under day_after.
        click(event, R.id.btDontShowToday);
        click(event, R.id.btClose);
        long dayAfter = main.getSharedPreferences("profile_event_dialog", Context.MODE_PRIVATE).getLong("day_after", 0);
        // Requiring more than 23 hours ahead leaves slack for the time the test itself takes.
        assertTrue(dayAfter > System.currentTimeMillis() + 23 * 3600 * 1000L);

        // Showing the dialog again gives a fresh dialog, and its profile button starts
        // ProfileActivity.
        click(ProfileEventDialog.show(main), R.id.btGotoProfile);
        assertEquals(ProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
