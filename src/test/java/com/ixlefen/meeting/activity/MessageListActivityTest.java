package com.ixlefen.meeting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.jleaveon.v01.R;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.TestServers;
import com.ixlefen.meeting.model.CurrentUser;
import com.ixlefen.meeting.xmpp.ChatPeer;
import com.ixlefen.meeting.xmpp.XmppPacket.PacketSubType;
import com.ixlefen.meeting.xmpp.XmppPacket.PacketType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The conversation list's menu: read all, delete all and unfriend all, each after a confirmation. */
@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {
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

    private void confirm(MessageListActivity list, int menuId) {
        shadowOf(list).clickMenuItem(menuId);
        ShadowDialog.getLatestDialog().findViewById(R.id.btOk).performClick();
    }

    @Test
    public void menuReadsDeletesAndUnfriendsAll() throws Exception {
        bo.send(ann, PacketType.PacketType_Message, PacketSubType.PacketSubType_Message_Text, "one");
        bo.send(ann, PacketType.PacketType_Message, PacketSubType.PacketSubType_Message_Image, "http://x/p.png");
        TestServers.await(() -> app.dbHelper.getMessagesByUser(bo.user).size() == 2);
        app.dbHelper.insertFriend(bo.user, false);
        MessageListActivity list = Robolectric.setupActivity(MessageListActivity.class);
        assertEquals(2, app.dbHelper.loadChatList(true).get(0).count);

        confirm(list, R.id.action_read_all);
        assertEquals(0, app.dbHelper.loadChatList(true).get(0).count);
        assertEquals(0, app.dbHelper.countUnreadMessages());

        confirm(list, R.id.action_unfriend_all);
        assertFalse(app.dbHelper.isFriend(bo.user));

        confirm(list, R.id.action_delete_all);
        assertTrue(app.dbHelper.getMessagesByUser(bo.user).isEmpty());
    }
}
