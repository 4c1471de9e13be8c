/*
 * Exercises the login screen against the test API and chat servers. It covers email login that
 * opens the main screen, stores the user and lets the chat connect, and a chat login retried after
 * a failure. It also covers refusals of bad or empty input, auto-login from saved preferences, the
 * order of registration-form checks, and the consent screens shown on first start. setUp marks
 * consent as given in the "login" preferences so most tests land directly on the form, while the
 * last test clears that file to see the consent flow. account registers a fresh user through the
 * API client, and click idles the main looper so posted work has run before anything is asserted.
 */
package com.ixlefen.meeting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.jleaveon.v01.R;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.blankj.utilcode.util.SPUtils;
import com.ixlefen.meeting.MomentTestUsers;
import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.TestServers;
import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.model.CurrentUser;
import com.ixlefen.meeting.xmpp.ChatPeer;
import com.ixlefen.meeting.xmpp.XmppPacket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Email login (which connects the chat), e-mail registration and the first-start consent screens (issue 5, jobs 1-3). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private MyApplication app;

    @Before
    public void setUp() {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        TestServers.api();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Once this file is cleared the screen starts the terms screen first, as
        // firstStartAsksConsentThenShowsTheTutorial shows, so setting the flag keeps the other
        // tests on the form.
        SPUtils.getInstance("login").put("agreed", true);
    }

    /** An account made through user/register, with an address the login screen accepts (a long top-level domain too). */
    private CurrentUser account(String name) {
        // The remainder of nanoTime by 100000 adds up to five digits so repeated runs against one
        // server get new addresses; a nanoTime ending in 123456789 gives the suffix 56789.
        String email = name + System.nanoTime() % 100000 + "@login.example";
        // Registration sends the Base64 form of the password, while the login tests type the plain
        // secret1 and expect success.
        String password = Base64.encodeToString("secret1".getBytes(), Base64.NO_WRAP);
        return ((ApiClient.RoomResult) MomentTestUsers.call(cb -> app.apiClient.register(app, "email", email, password, "",
                name, "hi", 0, 1990, "device", "token", true, true, "", "", cb))).user;
    }

    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs what the click posted to the main looper, so toasts and started activities
        // can be read right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void emailLoginOpensMainSavesTheUserAndConnectsTheChat() throws Exception {
        CurrentUser user = account("lina");
        ChatPeer peer = ChatPeer.connect(app, "LinaPeer");
        LoginActivity login = open();
        type(login, R.id.etEmail, user.email);
        type(login, R.id.etPwd, "secret1");
        click(login, R.id.btLogin);
        Intent main = SplashActivityTest.nextScreen(login);
        assertEquals(MainActivity.class.getName(), className(main));
        // The uid must be both written to preferences and set on the application's current user.
        assertEquals(user.uid, CurrentUser.loadFromPreferences(app).uid);
        assertEquals(user.uid, app.currentUser.uid);

        // The peer's message is sent only after MainActivity is set up from the started intent and
        // awaitLoggedIn has seen the app's chat client logged in.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        ChatPeer.awaitLoggedIn(app);
        peer.send(user, XmppPacket.PacketType.PacketType_Message, XmppPacket.PacketSubType.PacketSubType_Message_Text, "welcome");
        // Exactly one stored message from the peer's user shows that the packet reached the local
        // database once.
        TestServers.await(() -> app.dbHelper.getMessagesByUser(peer.user).size() == 1);
        peer.close();
    }

    @Test
    public void aChatLoginThatFailsIsClosedAndTriedAgain() throws Exception {
        app.currentUser = new CurrentUser();
        // A uid from 800000 to 899999 with no chat account yet, so the first chat login started
        // here is expected to fail.
        app.currentUser.uid = 800000 + (int) (System.nanoTime() % 100000);
        app.xmppClient.start();
        final long firstTry = System.currentTimeMillis() + 1500;
        // Polling the clock gives the client 1.5 seconds for its first attempt before checking
        // that it is still not connected.
        TestServers.await(() -> System.currentTimeMillis() > firstTry);
        assertFalse(app.xmppClient.isConnected());
        ChatPeer.createAccount(app.currentUser.uid);
        // No second start call is made, so the login after the account exists must come from the
        // client trying again by itself.
        ChatPeer.awaitLoggedIn(app);
    }

    @Test
    public void wrongPasswordAndUnknownEmailAreRefused() {
        CurrentUser user = account("wes");
        LoginActivity login = open();
        type(login, R.id.etEmail, user.email);
        type(login, R.id.etPwd, "wrong");
        click(login, R.id.btLogin);
        // The login button being enabled again marks the end of the request, which is when the
        // toast is read.
        TestServers.await(() -> login.findViewById(R.id.btLogin).isEnabled());
        assertEquals(login.getString(R.string.login_invalid_password), ShadowToast.getTextOfLatestToast());

        type(login, R.id.etEmail, "nobody@login.test");
        click(login, R.id.btLogin);
        TestServers.await(() -> login.findViewById(R.id.btLogin).isEnabled());
        // An unknown address must give a toast other than the wrong-password one; its text is not
        // fixed here.
        assertFalse(ShadowToast.getTextOfLatestToast().equals(login.getString(R.string.login_invalid_password)));
        assertFalse(login.isFinishing());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        LoginActivity login = open();
        click(login, R.id.btLogin);
        assertEquals(login.getString(R.string.register_input_email), ShadowToast.getTextOfLatestToast());
        type(login, R.id.etEmail, "someone@login.test");
        click(login, R.id.btLogin);
        assertEquals(login.getString(R.string.register_input_password), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.pbLoading).getVisibility());
        assertTrue(login.findViewById(R.id.btLogin).isEnabled());
    }

    @Test
    public void autoLoginSignsTheSavedUserIn() {
        CurrentUser user = account("auto");
        LoginActivity first = open();
        type(first, R.id.etEmail, user.email);
        type(first, R.id.etPwd, "secret1");
        ((CheckBox) first.findViewById(R.id.cbAuto)).setChecked(true);
        click(first, R.id.btLogin);
        SplashActivityTest.nextScreen(first);
        String saved = SPUtils.getInstance("login").getString("password");
        // The saved password must exist but hold neither the plain text nor the Base64 form sent
        // at registration.
        assertFalse(saved.isEmpty() || saved.contains("secret1") || saved.contains(Base64.encodeToString("secret1".getBytes(), Base64.NO_WRAP)));

        // Replacing the in-memory user leaves the saved preferences as the only source of the uid
        // checked below.
        app.currentUser = new CurrentUser();
        LoginActivity login = open();
        assertEquals(MainActivity.class.getName(), className(SplashActivityTest.nextScreen(login)));
        assertEquals(user.uid, app.currentUser.uid);
    }

    @Test
    public void registrationFormChecksAreMadeBeforeTheRequest() {
        LoginActivity login = open();
        click(login, R.id.btGoRegister);
        assertEquals(View.VISIBLE, login.findViewById(R.id.llRegisterEmail).getVisibility());
        // Each step fixes one fault, and the next click must show the next toast, so the checks
        // run in the order email format, password length, confirmation, terms.
        type(login, R.id.etRegEmail, "not-an-email");
        click(login, R.id.btRegisterEmail);
        assertEquals(login.getString(R.string.login_toast_invalid_email_format), ShadowToast.getTextOfLatestToast());
        type(login, R.id.etRegEmail, "new@login.test");
        type(login, R.id.etRegPwd, "abc");
        click(login, R.id.btRegisterEmail);
        // Three characters are refused here and four accepted below, so four is the shortest
        // password the form takes.
        assertEquals(login.getString(R.string.login_toast_input_password_too_short), ShadowToast.getTextOfLatestToast());
        type(login, R.id.etRegPwd, "abcd");
        type(login, R.id.etRegPwdConfirm, "abce");
        click(login, R.id.btRegisterEmail);
        assertEquals(login.getString(R.string.login_toast_input_correct_confirm_password), ShadowToast.getTextOfLatestToast());
        type(login, R.id.etRegPwdConfirm, "abcd");
        // The confirmation mark shows as soon as the two fields match, before any click.
        assertEquals(View.VISIBLE, login.findViewById(R.id.llPasswordConfirmCheck).getVisibility());
        click(login, R.id.btRegisterEmail);
        assertEquals(login.getString(R.string.login_toast_need_agree_terms), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void newEmailGoesOnToTheProfileForm() {
        LoginActivity login = open();
        click(login, R.id.btGoRegister);
        String email = "form" + System.nanoTime() % 100000 + "@login.test";
        type(login, R.id.etRegEmail, email);
        type(login, R.id.etRegPwd, "abcd");
        type(login, R.id.etRegPwdConfirm, "abcd");
        ((CheckBox) login.findViewById(R.id.cbAgreeTerms)).setChecked(true);
        ((CheckBox) login.findViewById(R.id.cbRegisterAutoLogin)).setChecked(true);
        click(login, R.id.btRegisterEmail);
        // With auto-login checked, a password is saved before the profile form opens, but never in
        // the typed form.
        Intent form = SplashActivityTest.nextScreen(login);
        assertEquals(RegisterActivity.class.getName(), className(form));
        String saved = SPUtils.getInstance("login").getString("password");
        assertFalse(saved.isEmpty() || saved.contains("abcd"));
        assertEquals(email, form.getStringExtra("email"));
        assertEquals("email", form.getStringExtra("login_type"));
    }

    @Test
    public void firstStartAsksConsentThenShowsTheTutorial() {
        // commit writes synchronously, so the consent flag is gone before the screen is built.
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().clear().commit();
        LoginActivity login = open();
        Intent terms = shadowOf(login).getNextStartedActivity();
        assertEquals(TermsAgreementActivity.class.getName(), className(terms));
        shadowOf(login).receiveResult(terms, Activity.RESULT_OK, null);
        Intent permissions = shadowOf(login).getNextStartedActivity();
        assertEquals(PermissionAgreementActivity.class.getName(), className(permissions));
        shadowOf(login).receiveResult(permissions, Activity.RESULT_OK, null);
        // Each RESULT_OK leads to the next screen: terms, then permissions, then the tutorial.
        assertEquals(TutorialActivity.class.getName(), className(shadowOf(login).getNextStartedActivity()));
        // A second login screen starts nothing, so accepting both consents was stored for later
        // starts.
        assertEquals(null, shadowOf(open()).getNextStartedActivity());
    }
}
