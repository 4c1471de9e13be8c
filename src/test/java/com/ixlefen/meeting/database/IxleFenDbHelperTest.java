/*
 * Robolectric tests of the application's database helper covering chat messages and the chat list,
 * friends and moment follows, blocked users, and the video-call log. Each test works on the helper
 * held by the application Robolectric creates for it. Before each test, setUp saves two users, Ann
 * (11) and Bo (12). The tests then check what the read, mark and delete calls return after a known
 * set of inserts.
 */
package com.ixlefen.meeting.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.model.ChatMessage;
import com.ixlefen.meeting.model.MessageItem;
import com.ixlefen.meeting.model.User;
import com.ixlefen.meeting.model.VCall;
import com.ixlefen.meeting.model.VCallItem;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IxleFenDbHelperTest {
    private IxleFenDbHelper db;
    private User ann;
    private User bo;

    /**
     * Sex and birth are fixed, so built users differ only in uid and nickname.
     */
    private static User user(int uid, String nickname) {
        User user = new User();
        user.uid = uid;
        user.nickname = nickname;
        user.sex = 1;
        user.birth = 1995;
        return user;
    }

    /**
     * Linear search by sender uid. It returns null when no entry matches, so a missing chat fails
     * in the caller as a NullPointerException rather than as an assertion.
     */
    private static MessageItem itemFor(ArrayList<MessageItem> items, int uid) {
        for (MessageItem item : items) {
            if (item.message.sender.uid == uid) {
                return item;
            }
        }
        return null;
    }

    @Before
    public void setUp() {
        db = ((MyApplication) RuntimeEnvironment.getApplication()).dbHelper;
        ann = user(11, "Ann");
        bo = user(12, "Bo");
        db.saveUser(ann);
        db.saveUser(bo);
    }

    @Test
    public void messagesMakeTheChatListAndReadingOrDeletingChangesIt() {
        // The last argument is a status ordinal. Here Ann's text is stored unread, like the photo
        // after it.
        db.insertMessageRecord(ann, 0, false, "hi", ChatMessage.MessageStatus.MessageStatus_Unread.ordinal());
        ChatMessage photo = new ChatMessage(ann, 1, false, "http://x/p.jpg", "", ChatMessage.MessageStatus.MessageStatus_Unread);
        assertTrue(db.insertMessage(photo) > 0);
        db.insertMessageRecord(bo, 0, true, "hello", ChatMessage.MessageStatus.MessageStatus_Read.ordinal());

        // Ann's text and photo are unread, and Bo's "hello" was stored read, so the count is 2.
        assertEquals(2, db.countUnreadMessages());
        ArrayList<MessageItem> chats = db.loadChatList(true);
        assertEquals(2, chats.size());
        // Ann's entry counts her two unread messages. Its body and type come from the photo, the
        // later insert, so the entry carries the newest message.
        MessageItem annChat = itemFor(chats, 11);
        assertEquals(2, annChat.count);
        assertEquals("http://x/p.jpg", annChat.message.body);
        assertEquals(1, annChat.message.messageType);
        assertEquals("Ann", annChat.message.sender.nickname);
        // Bo's only message is read, so his entry counts 0 and keeps its sent flag.
        assertEquals(0, itemFor(chats, 12).count);
        assertTrue(itemFor(chats, 12).message.isSent);

        ArrayList<ChatMessage> annMessages = db.getMessagesByUser(ann);
        assertEquals(2, annMessages.size());
        // Messages come back oldest first: "hi" was inserted before the photo.
        assertEquals("hi", annMessages.get(0).body);
        assertEquals(ChatMessage.MessageStatus.MessageStatus_Unread, annMessages.get(0).messageStatus);

        db.markMessagesReadByUser(ann);
        assertEquals(0, db.countUnreadMessages());
        assertEquals(0, itemFor(db.loadChatList(true), 11).count);

        db.insertMessageRecord(bo, 0, false, "again", 1);
        // Marking everything read clears Bo's "again" along with anything else still unread.
        db.markAllMessagesRead();
        assertEquals(0, db.countUnreadMessages());

        // Only Ann's rows go; Bo keeps "hello" and "again", hence 2.
        db.deleteMessagesByUser(ann);
        assertTrue(db.getMessagesByUser(ann).isEmpty());
        assertEquals(2, db.getMessagesByUser(bo).size());
    }

    @Test
    public void recentChatsListOnlyChatFriendsAndMomentFollowsAreSeparate() {
        // Only Ann gets a message; Bo has none.
        db.insertMessageRecord(ann, 0, false, "latest from Ann", 1);
        // Both calls make the user a friend. The flag separates them: Ann (false) can show in
        // recent chats, while Bo (true) is listed only by getMomentUserIds.
        db.insertFriend(ann, false);
        db.insertFriend(bo, true);

        assertTrue(db.isFriend(ann));
        assertTrue(db.isFriend(bo));
        ArrayList<MessageItem> recent = db.loadRecentChats(0, 10);
        assertEquals(1, recent.size());
        assertEquals(11, recent.get(0).message.sender.uid);
        assertEquals("latest from Ann", recent.get(0).message.body);
        assertEquals(1, db.getMomentUserIds().size());
        assertEquals(Integer.valueOf(12), db.getMomentUserIds().get(0));
        // Only one chat qualifies, so a call starting at 1 returns nothing.
        assertTrue(db.loadRecentChats(1, 10).isEmpty());

        db.deleteFriend(ann);
        assertFalse(db.isFriend(ann));
        db.deleteAllFriends();
        assertFalse(db.isFriend(bo));
    }

    @Test
    public void blockedUsersAreKeptUntilUnblocked() {
        db.insertBlockUser(bo);
        assertTrue(db.isBlocked(bo));
        assertFalse(db.isBlocked(ann));
        db.deleteBlockUser(bo);
        assertFalse(db.isBlocked(bo));
    }

    @Test
    public void videoCallsAreListedPerCallerWithUnreadCounts() {
        User cy = user(13, "Cy");
        // Cy is never passed to saveUser, yet the call log still returns her nickname below. Two
        // calls from Cy and one from Ann give three unread.
        db.insertVCall(cy, 1);
        db.insertVCall(cy, 1);
        db.insertVCall(ann, 1);

        assertEquals(3, db.countUnreadVCalls());
        ArrayList<VCallItem> calls = db.loadVCallList();
        // Calls are grouped per caller, giving one entry each for Cy and Ann.
        assertEquals(2, calls.size());
        // The list order is not asserted, so Cy's entry is picked by uid.
        VCallItem cyCalls = calls.get(0).vcall.caller.uid == 13 ? calls.get(0) : calls.get(1);
        assertEquals(2, cyCalls.count);
        assertEquals("Cy", cyCalls.vcall.caller.nickname);
        assertEquals(VCall.VCallStatus.VCallStatus_Unread, cyCalls.vcall.vcallStatus);
        assertTrue(cyCalls.vcall.startedAt != null);

        // Only Cy's two calls become read, which leaves Ann's single unread call.
        db.markVCallsReadByUser(cy);
        assertEquals(1, db.countUnreadVCalls());
        db.markAllVCallsRead();
        assertEquals(0, db.countUnreadVCalls());
        db.deleteAllVCalls();
        assertTrue(db.loadVCallList().isEmpty());
    }
}
