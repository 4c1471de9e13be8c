/*
 * Robolectric tests of the paid note sent from a chat screen. setUp logs Ann into the app,
 * connects Bo as a chat peer and opens the chat with Bo. sendNote opens the dropdown, opens the
 * note dialog from it, enters the text and sends. One test checks the charge, the stored message
 * and the toast. The other drops Ann's server balance below the cost and follows the charge prompt
 * back to the home screen's Charge tab.
 */
package com.ixlefen.meeting.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.jleaveon.v01.R;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.TestServers;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.activity.MessageItemActivity;
import com.ixlefen.meeting.fragment.ChargeFragment;
import com.ixlefen.meeting.model.CurrentUser;
import com.ixlefen.meeting.model.ChatMessage;
import com.ixlefen.meeting.xmpp.ChatPeer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The paid note, opened from the chat's dropdown menu (note/noteSend costs point_note = 10). */
@RunWith(RobolectricTestRunner.class)
public class NoteDialogTest {
    private MyApplication app;
    private CurrentUser ann;
    private ChatPeer bo;
    private MessageItemActivity chat;

    @Before
    public void setUp() throws Exception {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // Logs Ann in and keeps the returned current user, whose starting balance is asserted as
        // 100.
        ann = ChatPeer.logInApp(app, "Ann");
        bo = ChatPeer.connect(app, "Bo");
        chat = Robolectric.buildActivity(MessageItemActivity.class,
                new Intent(app, MessageItemActivity.class).putExtra("user_info", bo.user)).setup().get();
    }

    @After
    public void tearDown() {
        // Closes Bo's connection so it does not outlive the test.
        bo.close();
    }

    private Dialog sendNote(String text) {
        // The dropdown must be open and the looper idled before its send button exists to be
        // clicked.
        shadowOf(chat).clickMenuItem(R.id.action_dropdown_menu);
        shadowOf(Looper.getMainLooper()).idle();
        chat.findViewById(R.id.btMsgSend).performClick();
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.etNote)).setText(text);
        note.findViewById(R.id.btSend).performClick();
        return note;
    }

    @Test
    public void noteIsPaidStoredAndTheBalanceUpdated() {
        assertEquals(100, ann.point);
        Dialog note = sendNote("hello from a note");
        // The dialog closes once the paid send completes.
        TestServers.await(() -> !note.isShowing());

        // 100 minus the note cost of 10 leaves 90.
        assertEquals(90, app.currentUser.point);
        assertEquals("Note sent.", ShadowToast.getTextOfLatestToast());
        // The note is stored under Bo as a sent message.
        ChatMessage stored = app.dbHelper.getMessagesByUser(bo.user).get(0);
        assertEquals("hello from a note", stored.body);
        assertTrue(stored.isSent);
    }

    /** The chat is in front of the home screen; Yes on the charge prompt brings home to the front on its Charge tab. */
    @Test
    public void notEnoughPointsShowsTheChargePromptAndYesOpensTheChargeTab() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Home shows a check-in alert on start. Waiting for it first stops it from being mistaken
        // for a later dialog.
        TestServers.await(() -> ShadowDialog.getLatestDialog() instanceof CheckInAlertDialog);
        // Pausing, saving state and stopping puts home in the background, as when the chat opens
        // in front of it.
        home.pause().saveInstanceState(new Bundle()).stop();
        // A server balance of 5 is below the note cost of 10.
        TestServers.api().setBalance(ann.uid, 5, 0);
        Dialog note = sendNote("too expensive");
        // The test waits for a MessageDialog that is not the note itself.
        TestServers.await(() -> ShadowDialog.getLatestDialog() != note && ShadowDialog.getLatestDialog() instanceof MessageDialog);

        Dialog prompt = ShadowDialog.getLatestDialog();
        // The prompt text is formatted with the cost, 10.
        assertEquals(app.getString(R.string.video_06, 10), ((TextView) prompt.findViewById(R.id.tvMsg)).getText().toString());
        // A refused note stores nothing.
        assertTrue(app.dbHelper.getMessagesByUser(bo.user).isEmpty());
        prompt.findViewById(R.id.btOk).performClick();
        assertFalse(note.isShowing());

        // The intent that brings home forward is recorded on home's own shadow.
        Intent front = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
        // The intent goes to the existing home instance, which is restarted and resumed as when it
        // returns to the front.
        home.newIntent(front).restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.get().getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof ChargeFragment);
    }
}
