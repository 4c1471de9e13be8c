/*
 * Tests one chat between the app's user ann, logged in through ChatPeer.logInApp, and a second
 * client bo, connected fresh in setUp and closed in tearDown. openChat builds MessageItemActivity
 * with bo's user as the user_info extra, and storedFromBo counts what the local database holds for
 * bo. tapDropdown opens the toolbar dropdown and clicks one of its buttons, idling the main looper
 * after each step. The tests cover sending text, emoticons and photos, notifications and unread
 * counts, the camera permission, packets that must be dropped, the busy answer to blocked users,
 * menu state across recreation, and deletion, blocking and friend toggles.
 */
package com.ixlefen.meeting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.jleaveon.v01.R;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.TestServers;
import com.ixlefen.meeting.model.CurrentUser;
import com.ixlefen.meeting.model.ChatMessage;
import com.ixlefen.meeting.xmpp.ChatPeer;
import com.ixlefen.meeting.xmpp.XmppPacket;
import com.ixlefen.meeting.xmpp.XmppPacket.PacketSubType;
import com.ixlefen.meeting.xmpp.XmppPacket.PacketType;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Chat between the app's user (Ann, through XmppEndPoint) and Bo (a plain Smack client). */
@RunWith(RobolectricTestRunner.class)
public class MessageItemActivityTest {
    private MyApplication app;
    private CurrentUser ann;
    private ChatPeer bo;

    @Before
    public void setUp() throws Exception {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        ann = ChatPeer.logInApp(app, "Ann");
        bo = ChatPeer.connect(app, "Bo");
    }

    @After
    public void tearDown() {
        bo.close();
    }

    private ActivityController<MessageItemActivity> openChat() {
        Intent intent = new Intent(app, MessageItemActivity.class).putExtra("user_info", bo.user);
        return Robolectric.buildActivity(MessageItemActivity.class, intent).setup();
    }

    private int storedFromBo() {
        return app.dbHelper.getMessagesByUser(bo.user).size();
    }

    /**
     * Idling after opening the menu lets the dropdown be laid out before its button is found;
     * idling after the click runs what the click posted.
     */
    private void tapDropdown(MessageItemActivity chat, int buttonId) {
        shadowOf(chat).clickMenuItem(R.id.action_dropdown_menu);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        chat.findViewById(buttonId).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void textSentFromTheChatArrivesAndAReplyIsStoredNotifiedAndListedUnread() throws Exception {
        ActivityController<MessageItemActivity> controller = openChat();
        MessageItemActivity chat = controller.get();
        ((EditText) chat.findViewById(R.id.etMsg)).setText("hello Bo");
        chat.findViewById(R.id.btSend).performClick();

        // The packet bo received must carry the text subtype, the typed words and ann's uid, and
        // the input field must be empty after sending.
        XmppPacket got = bo.next();
        assertEquals(PacketSubType.PacketSubType_Message_Text, got.subtype);
        assertEquals("hello Bo", got.content);
        assertEquals(ann.uid, got.fromUser.uid);
        assertEquals("", ((EditText) chat.findViewById(R.id.etMsg)).getText().toString());
        // Closing the chat first means bo's reply arrives with no chat screen open, the case in
        // which a notification is expected.
        controller.pause().stop().destroy();

        bo.send(ann, PacketType.PacketType_Message, PacketSubType.PacketSubType_Message_Text, "hi Ann");
        // Two stored messages: the one ann sent and bo's reply.
        TestServers.await(() -> storedFromBo() == 2);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("hi Ann", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        MessageListActivity list = Robolectric.setupActivity(MessageListActivity.class);
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.list);
        // measure(0, 0) passes an unspecified spec, and the layout gives the RecyclerView 1000 by
        // 2000 pixels so it binds row 0; without a layout, findViewHolderForAdapterPosition
        // returns null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("hi Ann", ((TextView) row.findViewById(R.id.tvMsg)).getText().toString());
        // Of the two stored messages only the reply counts as unread, so the row shows 1.
        assertEquals("1", ((TextView) row.findViewById(R.id.tvCount)).getText().toString());

        row.performClick();
        // Laying out again rebinds row 0 after the click, so the cleared count is read from a
        // fresh view.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("", ((TextView) row.findViewById(R.id.tvCount)).getText().toString());
        // Opening the conversation sets its stored count to 0 and shows an empty count text rather
        // than 0.
        assertEquals(0, app.dbHelper.loadChatList(true).get(0).count);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(MessageItemActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void emoticonFromTheServerListAndPickedPhotoAreSentAndAnImageOpensTheViewer() throws Exception {
        MessageItemActivity chat = openChat().get();
        ViewPager pager = (ViewPager) chat.findViewById(R.id.container);
        // The emoticon pager's adapter is set later than the screen, so the test waits for it; one
        // page is expected.
        TestServers.await(() -> pager.getAdapter() != null);
        assertEquals(1, pager.getAdapter().getCount());
        chat.findViewById(R.id.btEmoticon).performClick();
        pager.measure(0, 0);
        // Measuring and laying out the pager creates page 0's view, whose imageView2 is clicked to
        // choose an emoticon.
        pager.layout(0, 0, 1000, 400);
        pager.getChildAt(0).findViewById(R.id.imageView2).performClick();
        chat.findViewById(R.id.btSend).performClick();
        XmppPacket emoticon = bo.next();
        assertEquals(PacketSubType.PacketSubType_Message_Emoticon, emoticon.subtype);
        assertTrue(emoticon.content.endsWith("emoticon-2.png"));

        tapDropdown(chat, R.id.btSendPhoto);
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the chooser is the gallery; item 0 opens the camera path, as the next test
        // shows.
        shadowOf(choose).clickOnItem(1);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = new File(app.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8 by 8 PNG is written to the cache dir so the returned file uri has real image
            // bytes to send.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(chat).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Two stored messages for bo: the emoticon and this image.
        TestServers.await(() -> app.dbHelper.getMessagesByUser(bo.user).size() == 2);
        XmppPacket image = bo.next();
        assertEquals(PacketSubType.PacketSubType_Message_Image, image.subtype);
        // The content is passed as the failure message, so a mismatch prints it.
        assertTrue(image.content, image.content.contains("-c3-pick_"));

        ListView lv = (ListView) chat.findViewById(R.id.lvNoteList);
        // The image is the newest entry, so it sits at the last adapter index.
        int last = lv.getAdapter().getCount() - 1;
        assertEquals(image.content, ((ChatMessage) lv.getAdapter().getItem(last)).body);
        // getView with a null convertView inflates a new row bound to the last message, and
        // clicking its ivImage opens the viewer.
        lv.getAdapter().getView(last, null, lv).findViewById(R.id.ivImage).performClick();
        Intent viewer = shadowOf(chat).getNextStartedActivity();
        assertEquals(image.content, viewer.getStringArrayListExtra("image_list").get(0));
        ImageViewActivity shown = Robolectric.buildActivity(ImageViewActivity.class, viewer).setup().get();
        // One URL in image_list gives the viewer a one-page pager.
        assertEquals(1, ((ViewPager) shown.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void cameraAsksForThePermissionAndOpensOnlyWhenGranted() {
        MessageItemActivity chat = openChat().get();
        tapDropdown(chat, R.id.btSendPhoto);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.PermissionsRequest asked = shadowOf(chat).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(chat).getNextStartedActivity(); // the system's permission prompt

        // Calling onRequestPermissionsResult directly with the recorded request code gives the
        // user's answer: denied shows a toast and starts nothing, granted starts the capture
        // intent.
        chat.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission is needed to pick a photo.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(chat).getNextStartedActivity());

        chat.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(chat).getNextStartedActivity().getAction());
    }

    @Test
    public void aPacketNamingAnotherSenderOrAnUnreadableGiftIsDropped() throws Exception {
        bo.send(ann, PacketType.PacketType_Message, PacketSubType.PacketSubType_Message_Text, "one");
        TestServers.await(() -> storedFromBo() == 1);
        ChatPeer cy = ChatPeer.connect(app, "Cy");
        // sendAs makes cy send a delete-conversation control that names bo as sender; since bo's
        // stored count stays 1, the app must ignore it.
        cy.sendAs(bo.user, ann, PacketType.PacketType_Control, PacketSubType.PacketSubType_Control_DeleteMessage, "");
        cy.send(ann, PacketType.PacketType_Gift, PacketSubType.PacketSubType_Gift, "rose");
        cy.send(ann, PacketType.PacketType_Message, PacketSubType.PacketSubType_Message_Text, "from Cy");
        // Cy's text, sent last, is awaited and then a further second passes, so the earlier gift
        // and the delete naming bo have had time to be handled; only the text is stored for cy.
        TestServers.await(() -> app.dbHelper.getMessagesByUser(cy.user).size() == 1);
        final long settle = System.currentTimeMillis() + 1000;
        TestServers.await(() -> System.currentTimeMillis() > settle);
        assertEquals(1, storedFromBo());
        cy.close();
    }

    @Test
    public void aBlockedUserIsAnsweredBusyOnlyForARequest() throws Exception {
        app.dbHelper.insertBlockUser(bo.user);
        // A Reject packet is sent before the Request, and exactly one Reject must come back: the
        // answer to the Request, not to the Reject.
        bo.send(ann, PacketType.PacketType_Video, PacketSubType.PacketSubType_Video_Reject, "busy");
        bo.send(ann, PacketType.PacketType_Video, PacketSubType.PacketSubType_Video_Request, "1");
        TestServers.await(() -> bo.take(PacketSubType.PacketSubType_Video_Reject) != null);
        final long settle = System.currentTimeMillis() + 1500;
        TestServers.await(() -> System.currentTimeMillis() > settle);
        // A second Reject arriving within the 1.5 seconds would fail this null check.
        assertEquals(null, bo.take(PacketSubType.PacketSubType_Video_Reject));
    }

    @Test
    public void theMenuMadeAgainByTheSystemKeepsItsUser() throws Exception {
        ActivityController<MessageItemActivity> controller = openChat();
        tapDropdown(controller.get(), R.id.btAddFriend);
        shadowOf(controller.get()).clickMenuItem(R.id.action_dropdown_menu);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The dropdown is left open when the activity is recreated, so the menu rebuilt for the
        // new instance must still show bo as a friend.
        MessageItemActivity again = controller.recreate().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Remove friend", ((TextView) again.findViewById(R.id.tvAddFriend)).getText().toString());
    }

    @Test
    public void deleteClearsTheChatBlockDropsMessagesAndTheMenuTogglesFriendAndBlock() throws Exception {
        bo.send(ann, PacketType.PacketType_Message, PacketSubType.PacketSubType_Message_Text, "one");
        TestServers.await(() -> storedFromBo() == 1);
        MessageItemActivity chat = openChat().get();
        ListView lv = (ListView) chat.findViewById(R.id.lvNoteList);
        assertEquals(2, lv.getAdapter().getCount());

        tapDropdown(chat, R.id.btMsgDelete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btOk).performClick();
        assertEquals(0, storedFromBo());
        assertEquals(0, lv.getAdapter().getCount());
        assertEquals(PacketSubType.PacketSubType_Control_DeleteMessage, bo.next().subtype); // the peer deletes its copy too

        // the peer deleting the conversation removes this side's copy and tells the open chat
        bo.send(ann, PacketType.PacketType_Message, PacketSubType.PacketSubType_Message_Text, "two");
        // The open chat's list goes back to two entries when bo writes again, then to none when bo
        // deletes the conversation.
        TestServers.await(() -> lv.getAdapter().getCount() == 2);
        bo.send(ann, PacketType.PacketType_Control, PacketSubType.PacketSubType_Control_DeleteMessage, "");
        TestServers.await(() -> lv.getAdapter().getCount() == 0);
        assertEquals(0, storedFromBo());
        assertEquals("The chat with Bo was deleted.", ShadowToast.getTextOfLatestToast());

        shadowOf(chat).clickMenuItem(R.id.action_dropdown_menu);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Block", ((TextView) chat.findViewById(R.id.tvUserBlock)).getText().toString());
        assertEquals("Add friend", ((TextView) chat.findViewById(R.id.tvAddFriend)).getText().toString());
        // The dropdown is still open from the click above, so its block button is clicked
        // directly.
        chat.findViewById(R.id.btUserBlock).performClick();
        assertTrue(app.dbHelper.isBlocked(bo.user));
        bo.send(ann, PacketType.PacketType_Message, PacketSubType.PacketSubType_Message_Text, "blocked");
        final long settle = System.currentTimeMillis() + 1500;
        // The message sent while bo is blocked gets 1.5 seconds to arrive; the final check shows
        // it was never stored.
        TestServers.await(() -> System.currentTimeMillis() > settle);
        tapDropdown(chat, R.id.btAddFriend);
        assertTrue(app.dbHelper.isFriend(bo.user));
        assertEquals("Added to friends.", ShadowToast.getTextOfLatestToast());

        shadowOf(chat).clickMenuItem(R.id.action_dropdown_menu);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Unblock", ((TextView) chat.findViewById(R.id.tvUserBlock)).getText().toString());
        assertEquals("Remove friend", ((TextView) chat.findViewById(R.id.tvAddFriend)).getText().toString());
        chat.findViewById(R.id.btUserBlock).performClick();
        assertFalse(app.dbHelper.isBlocked(bo.user));
        tapDropdown(chat, R.id.btAddFriend);
        assertFalse(app.dbHelper.isFriend(bo.user));

        bo.send(ann, PacketType.PacketType_Message, PacketSubType.PacketSubType_Message_Text, "after");
        TestServers.await(() -> storedFromBo() == 1);
        // Only the message sent after unblocking is stored, at index 0, so the one sent while
        // blocked was dropped for good.
        assertEquals("after", app.dbHelper.getMessagesByUser(bo.user).get(0).body);
    }
}
