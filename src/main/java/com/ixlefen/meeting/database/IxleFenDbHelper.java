/*
 * Keeps a local SQLite store of users, chat messages, friends, blocked users and video call
 * records, and turns it back into model objects for list screens. Writers such as saveUser,
 * insertMessageRecord and insertVCall fill the tables. The list loaders group rows by user, take
 * the highest row id per user as the latest entry, then fetch that row's details in a second
 * query. A status of 1 marks an unread message or call: the count methods count it and the
 * mark-read methods reset it to 0. Other tables refer to users only by the uid stored in
 * fd_user_id or fd_peer_user_id, so a user must be saved before loaders that start from or
 * inner-join tb_users can show that user.
 */
package com.ixlefen.meeting.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixlefen.meeting.model.ChatMessage;
import com.ixlefen.meeting.model.MessageItem;
import com.ixlefen.meeting.model.VCall;
import com.ixlefen.meeting.model.VCallItem;
import com.ixlefen.meeting.model.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Every method fetches the database through getReadableDatabase or getWritableDatabase itself and
 * closes only its own cursors, never the database.
 */
public class IxleFenDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ixlefen.db";
    /**
     * Raising this number makes onUpgrade run on the next open, which drops every table and so
     * wipes all locally stored data.
     */
    private static final int DATABASE_VERSION = 6;
    Context context;

    public IxleFenDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Runs when the database file does not exist yet and creates all nine tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String query;
        query = "CREATE TABLE tb_areas (fd_id INTEGER, fd_name TEXT);";
        db.execSQL(query);
        query = "CREATE TABLE tb_mottos (fd_id INTEGER PRIMARY KEY AUTOINCREMENT, fd_name TEXT);";
        db.execSQL(query);
        // fd_id here is a plain INTEGER PRIMARY KEY without AUTOINCREMENT, so it holds the
        // caller's uid as written by saveUser rather than a generated id.
        query = "CREATE TABLE tb_users (fd_id INTEGER PRIMARY KEY, fd_nickname TEXT, fd_sex INTEGER, fd_birth INTEGER, fd_profile_image TEXT, fd_latitude FLOAT, fd_longitude FLOAT, flag TEXT, country TEXT);";
        db.execSQL(query);
        // fd_is_image stores the message type integer, and fd_status stores the MessageStatus
        // ordinal, where 1 is the unread value counted elsewhere.
        query = "CREATE TABLE tb_messages (fd_id INTEGER PRIMARY KEY AUTOINCREMENT, fd_peer_user_id TEXT, fd_is_sent INTEGER, fd_message TEXT, fd_is_image INTEGER, fd_time TEXT, fd_status INTEGER, fd_translate INTEGER);";
        db.execSQL(query);
        // fd_is_moment splits friend rows into two kinds: 0 rows are listed by loadRecentChats,
        // and 1 rows are returned by getMomentUserIds.
        query = "CREATE TABLE tb_friends (fd_id INTEGER PRIMARY KEY AUTOINCREMENT, fd_user_id TEXT, fd_is_moment INTEGER);";
        db.execSQL(query);
        query = "CREATE TABLE tb_block_users (fd_id INTEGER PRIMARY KEY AUTOINCREMENT, fd_user_id TEXT);";
        db.execSQL(query);
        query = "CREATE TABLE tb_chat_request_history (fd_id INTEGER PRIMARY KEY AUTOINCREMENT, fd_peer_user_id TEXT, fd_type INTEGER, fd_time TEXT);";
        db.execSQL(query);
        query = "CREATE TABLE tb_contact_users (fd_id INTEGER PRIMARY KEY AUTOINCREMENT, fd_user_id TEXT);";
        db.execSQL(query);
        query = "CREATE TABLE tb_vcalls (fd_id INTEGER PRIMARY KEY AUTOINCREMENT, fd_peer_user_id TEXT, fd_time TEXT, fd_status INTEGER);";
        db.execSQL(query);
    }

    /**
     * Performs no migration: any version change drops all nine tables, then rebuilds the empty
     * schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String query;
        query = "DROP TABLE IF EXISTS tb_areas;";
        db.execSQL(query);
        query = "DROP TABLE IF EXISTS tb_mottos;";
        db.execSQL(query);
        query  = "DROP TABLE IF EXISTS tb_users;";
        db.execSQL(query);
        query  = "DROP TABLE IF EXISTS tb_messages;";
        db.execSQL(query);
        query  = "DROP TABLE IF EXISTS tb_friends";
        db.execSQL(query);
        query  = "DROP TABLE IF EXISTS tb_block_users;";
        db.execSQL(query);
        query  = "DROP TABLE IF EXISTS tb_chat_request_history";
        db.execSQL(query);
        query  = "DROP TABLE IF EXISTS tb_contact_users";
        db.execSQL(query);
        query  = "DROP TABLE IF EXISTS tb_vcalls";
        db.execSQL(query);

        // Recreating after the drops leaves the schema matching onCreate exactly; without it, the
        // database would have no tables at all.
        onCreate(db);
    }

    public int countUnreadMessages() {
        SQLiteDatabase db = this.getReadableDatabase();
        // COUNT(*) always yields exactly one row, so the moveToNext branch runs even when the
        // count is 0.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM tb_messages WHERE fd_status = 1;", null);
        int unreadMessages = 0;
        if (cursor.moveToNext()) {
            unreadMessages = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }

        return unreadMessages;
    }

    public int insertMessage(ChatMessage msg) {
        // msg.sender and msg.messageStatus must be non-null. The status is stored as its ordinal, and 1 is
        // what the unread queries count.
        return insertMessageRecord(msg.sender, msg.messageType, msg.isSent, msg.body, msg.messageStatus.ordinal());
    }

    /**
     * Returns the new row id narrowed to int, or -1 when SQLiteDatabase.insert fails. The status
     * is taken as a raw int so callers can pass a MessageStatus ordinal.
     */
    public int insertMessageRecord(User user, int messageType, boolean isSent, String message, int status) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("fd_peer_user_id", user.uid);
        values.put("fd_is_sent", isSent ? 1 : 0);
        values.put("fd_message", message);
        values.put("fd_is_image", messageType);
        // Zero-padded fields make the stored text sort in time order; loadVCallList parses the
        // same pattern back into a Date for call rows.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
        values.put("fd_time", dateFormatter.format(new Date()));
        values.put("fd_status", status);
        // Every new message starts with fd_translate 0; no method here changes it.
        values.put("fd_translate", 0);

        return (int) db.insert("tb_messages", null, values);
    }

    /**
     * Returns one page of non-moment friends, each with the latest message exchanged with them,
     * with the most recently added friend row first.
     */
    public ArrayList<MessageItem> loadRecentChats(int pos, int limit) {
        ArrayList<MessageItem> chatList = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();

        // The loop reads these columns by position 0 to 9, not by alias, so any change to this
        // select list must keep positions in step with the getX calls below.
        String query = "SELECT MAX(tb_messages.fd_id) AS message_id, " +
                "tb_users.fd_id AS user_id, " +
                "tb_users.fd_nickname AS user_nickname, " +
                "tb_users.fd_sex AS user_sex, " +
                "tb_users.fd_birth AS user_age, " +
                "tb_users.fd_profile_image AS profile_image, " +
                "tb_users.fd_latitude AS user_latitude, " +
                "tb_users.fd_longitude AS user_longitude, " +
                "tb_users.flag AS user_longitude, " +
                "tb_users.country AS user_longitude " +
                "FROM tb_users " +
                "Left JOIN tb_messages ON tb_messages.fd_peer_user_id = tb_users.fd_id " +
                "JOIN tb_friends ON tb_users.fd_id = tb_friends.fd_user_id ";

        // The inner JOIN on tb_friends together with this filter keeps only users who have a
        // friend row with fd_is_moment 0. The LEFT JOIN on tb_messages still keeps friends who
        // have no messages.
        query += "WHERE tb_friends.fd_is_moment = 0 ";

        // limit and pos are spliced in as numbers. For example, pos 20 with limit 20 skips the
        // first 20 grouped users and returns at most the next 20.
        query += "GROUP BY tb_users.fd_id " +
                "ORDER BY tb_friends.fd_id desc LIMIT  " + limit + " OFFSET " + pos + "; ";

        Cursor cursor = db.rawQuery(query, null);

        while (cursor.moveToNext()) {
            MessageItem one = new MessageItem();
            ChatMessage msg = new ChatMessage();
            // MAX over AUTOINCREMENT ids picks the newest message for this user, since ids only
            // grow.
            int message_id = cursor.getInt(0);
            User user = new User();
            user.uid = cursor.getInt(1);
            user.nickname = cursor.getString(2);
            user.sex = cursor.getInt(3);
            user.birth = cursor.getInt(4);
            user.profileImage = cursor.getString(5);
            user.latitude = cursor.getFloat(6);
            user.longitude = cursor.getFloat(7);
            user.flag = cursor.getString(8);
            user.country = cursor.getString(9);
            msg.sender = user;
            msg.messageId = message_id;
            // Fill in the details of the latest message exchanged with this user
            if (message_id >= 0) {
                // Second lookup for the full latest message row. When no row matches, msg keeps
                // only its sender and id, and its message fields stay at their defaults.
                Cursor messageCursor = db.rawQuery("SELECT fd_is_sent, fd_message, fd_is_image, fd_time, fd_status FROM tb_messages WHERE fd_id = " + message_id, null);
                if (messageCursor.moveToNext()) {
                    msg.isSent = messageCursor.getInt(0) == 1;
                    msg.body = messageCursor.getString(1);
                    msg.messageType = messageCursor.getInt(2);
                    msg.sentTime = messageCursor.getString(3);
                    // Maps the stored ordinal back to the enum. Reordering MessageStatus constants
                    // changes the meaning of existing rows, and an ordinal outside the enum throws
                    // ArrayIndexOutOfBoundsException.
                    msg.messageStatus = ChatMessage.MessageStatus.values()[messageCursor.getInt(4)];
                }
                messageCursor.close();
            }
            one.message = msg;
            chatList.add(one);
        }
        if (cursor != null) {
            cursor.close();
        }
        return chatList;
    }

    /**
     * Builds the conversation list: one item per stored user with their latest message and, in
     * column 10, a per-user count of unread (status 1) messages.
     */
    public ArrayList<MessageItem> loadChatList(boolean loadAll) {
        ArrayList<MessageItem> chatList = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();
        String query = null;
        if (loadAll) {
            query = "SELECT MAX(tb_messages.fd_id) AS message_id, " +
                    "tb_users.fd_id AS user_id, " +
                    "tb_users.fd_nickname AS user_nickname, " +
                    "tb_users.fd_sex AS user_sex, " +
                    "tb_users.fd_birth AS user_age, " +
                    "tb_users.fd_profile_image AS profile_image, " +
                    "tb_users.fd_latitude AS user_latitude, " +
                    "tb_users.fd_longitude AS user_longitude, " +
                    "tb_users.flag AS user_longitude, " +
                    "tb_users.country AS user_longitude, " +
                    "(SELECT COUNT(*) AS unread_number FROM tb_messages WHERE tb_messages.fd_peer_user_id = tb_users.fd_id " +
                    "AND tb_messages.fd_status = 1) " +
                    "FROM tb_users " +
                    "Left JOIN tb_messages ON tb_messages.fd_peer_user_id = tb_users.fd_id ";
            // A LEFT JOIN with no WHERE clause filters out no users, and GROUP BY folds any
            // repeated rows back to one per user.
            query += "Left JOIN tb_friends ON tb_users.fd_id = tb_friends.fd_user_id ";
        } else {
            query = "SELECT MAX(tb_messages.fd_id) AS message_id, " +
                    "tb_users.fd_id AS user_id, " +
                    "tb_users.fd_nickname AS user_nickname, " +
                    "tb_users.fd_sex AS user_sex, " +
                    "tb_users.fd_birth AS user_age, " +
                    "tb_users.fd_profile_image AS profile_image, " +
                    "tb_users.fd_latitude AS user_latitude, " +
                    "tb_users.fd_longitude AS user_longitude, " +
                    "tb_users.flag AS user_longitude, " +
                    "tb_users.country AS user_longitude, " +
                    "(SELECT COUNT(*) AS unread_number FROM tb_messages WHERE tb_messages.fd_peer_user_id = tb_users.fd_id " +
                    "AND tb_messages.fd_status = 1) " +
                    "FROM tb_users " +
                    "Left JOIN tb_messages ON tb_messages.fd_peer_user_id = tb_users.fd_id ";
        }
        // fd_id <> 0 is 0 for the user with id 0 and 1 for everyone else, so that user sorts
        // first. In a single-MAX query SQLite takes tb_messages.fd_id from the max row, so the
        // rest run newest conversation first, and users without messages (NULL) come last under
        // DESC.
        query += "GROUP BY tb_users.fd_id " +
                "ORDER BY tb_users.fd_id <> 0, tb_messages.fd_id desc;";

        Cursor cursor = db.rawQuery(query, null);

        while (cursor.moveToNext()) {
            MessageItem one = new MessageItem();
            ChatMessage msg = new ChatMessage();
            int message_id = cursor.getInt(0);
            User user = new User();
            user.uid = cursor.getInt(1);
            user.nickname = cursor.getString(2);
            user.sex = cursor.getInt(3);
            user.birth = cursor.getInt(4);
            user.profileImage = cursor.getString(5);
            user.latitude = cursor.getFloat(6);
            user.longitude = cursor.getFloat(7);
            user.flag = cursor.getString(8);
            user.country = cursor.getString(9);
            msg.sender = user;
            msg.messageId = message_id;
            // Column 10 is the correlated subquery result, so the unread count is computed per
            // user, independent of the join rows.
            one.count = cursor.getInt(10);
            if (message_id >= 0) {
                Cursor messageCursor = db.rawQuery("SELECT fd_is_sent, fd_message, fd_is_image, fd_time, fd_status FROM tb_messages WHERE fd_id = " + message_id, null);
                if (messageCursor.moveToNext()) {
                    msg.isSent = messageCursor.getInt(0) == 1;
                    msg.body = messageCursor.getString(1);
                    msg.messageType = messageCursor.getInt(2);
                    msg.sentTime = messageCursor.getString(3);
                    msg.messageStatus = ChatMessage.MessageStatus.values()[messageCursor.getInt(4)];
                }
                messageCursor.close();
            }
            one.message = msg;
            chatList.add(one);
        }
        if (cursor != null) {
            cursor.close();
        }
        return chatList;
    }

    /**
     * Records a call with the peer and the current time. Status 1 is the unread value counted by
     * countUnreadVCalls.
     */
    public void insertVCall(User user, int status) {
        // Saving the user first guarantees loadVCallList finds a tb_users row for the inner join;
        // without it, the call would never be listed.
        saveUser(user);
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("fd_peer_user_id", user.uid);
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
        values.put("fd_time", dateFormatter.format(new Date()));
        values.put("fd_status", status);
        db.insert("tb_vcalls", null, values);
    }

    /**
     * Adds a row without checking for an existing one, so calling it twice for one uid leaves two
     * rows. deleteFriend removes all of them.
     */
    public void insertFriend(User user, boolean isMoment) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("fd_user_id", user.uid);
        values.put("fd_is_moment", isMoment ? 1 : 0);
        db.insert("tb_friends", null, values);
    }

    // Updates the stored user if present, otherwise inserts it
    public boolean saveUser(User user) {
        // The uid is an int concatenated into the SQL text. One matching row is enough to choose
        // update over insert.
        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT * FROM tb_users WHERE fd_id = " + user.uid, null);
        boolean isSaved = false;
        if (cursor.moveToNext()) {
            isSaved = true;
        }
        if (cursor != null) {
            cursor.close();
        }

        SQLiteDatabase db = this.getWritableDatabase();
        if (isSaved) {
            ContentValues values = new ContentValues();
            values.put("fd_nickname", user.nickname);
            values.put("fd_sex", user.sex);
            values.put("fd_birth", user.birth);
            values.put("fd_profile_image", user.profileImage);
            values.put("fd_latitude", user.latitude);
            values.put("fd_longitude", user.longitude);
            values.put("flag", user.flag);
            values.put("country", user.country);
            // The update rewrites every profile column but leaves fd_id as is, matching on the uid
            // passed as a bound string.
            db.update("tb_users", values, "fd_id=?", new String[]{String.valueOf(user.uid)});
        } else {
            ContentValues values = new ContentValues();
            values.put("fd_id", user.uid);
            values.put("fd_nickname", user.nickname);
            values.put("fd_sex", user.sex);
            values.put("fd_birth", user.birth);
            values.put("fd_profile_image", user.profileImage);
            values.put("fd_latitude", user.latitude);
            values.put("fd_longitude", user.longitude);
            values.put("flag", user.flag);
            values.put("country", user.country);
            db.insert("tb_users", null, values);
        }

        // Returns true on both paths; the result of update or insert is not checked.
        return true;
    }

    /**
     * Loads every message row whose peer is this user, sent and received alike, and sets the same
     * passed User object as sender on each.
     */
    public ArrayList<ChatMessage> getMessagesByUser(User user) {
        ArrayList<ChatMessage> messageList = new ArrayList<>();
        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT fd_id, fd_peer_user_id, fd_is_sent, fd_message, fd_is_image, fd_time, fd_status, fd_translate FROM tb_messages WHERE fd_peer_user_id = ?", new String[]{String.valueOf(user.uid)});
        while (cursor.moveToNext()) {
            ChatMessage one = new ChatMessage();
            one.sender = user;
            one.messageId = cursor.getInt(0);
            one.isSent = cursor.getInt(2) == 1;
            one.body = cursor.getString(3);
            one.messageType = cursor.getInt(4);
            one.sentTime = cursor.getString(5);
            // Same ordinal mapping as the chat loaders, with the same dependence on MessageStatus
            // order.
            one.messageStatus = ChatMessage.MessageStatus.values()[cursor.getInt(6)];
            messageList.add(one);
        }
        if (cursor != null) {
            cursor.close();
        }
        return messageList;
    }

    public void deleteNonFriendData() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Both deletes keep only uids that have at least one tb_friends row of either kind; call
        // and block rows are not touched.
        db.delete("tb_messages", "fd_peer_user_id NOT IN (SELECT fd_user_id FROM tb_friends)", null);
        db.delete("tb_users", "fd_id NOT IN (SELECT fd_user_id FROM tb_friends)", null);
    }

    public void deleteAllFriends() {
        SQLiteDatabase db = this.getWritableDatabase();
        // AUTOINCREMENT ids start at 1, so this condition matches every friend row.
        db.delete("tb_friends", "fd_id > 0", null);
    }

    public void deleteMessagesByUser(User user) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("tb_messages", "fd_peer_user_id = ?", new String[]{String.valueOf(user.uid)});
    }

    public void deleteAllMessages() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Empties the table, but SQLite keeps the AUTOINCREMENT counter, so later message ids keep
        // rising above the deleted ones and MAX still finds the newest.
        db.delete("tb_messages", null, null);
    }

    public void markAllMessagesRead() {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("fd_status", 0);
        // Only status 1 rows change to 0; rows with any other status keep it.
        db.update("tb_messages", values, "fd_status=?", new String[] { "1" });
    }

    public void markMessagesReadByUser(User user) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("fd_status", 0);
        // Same reset as markAllMessagesRead, limited to one peer by its uid bound as a string.
        db.update("tb_messages", values, "fd_status=? AND fd_peer_user_id = ?", new String[] { "1", String.valueOf(user.uid) });
    }

    public ArrayList<Integer> getMomentUserIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        // Returns the uids of friend rows marked as moments, in whatever order SQLite yields them;
        // duplicate rows give duplicate ids.
        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT fd_user_id FROM tb_friends WHERE fd_is_moment = 1;", null);
        while (cursor.moveToNext()) {
            ids.add(cursor.getInt(0));
        }
        if (cursor != null) {
            cursor.close();
        }
        return ids;
    }

    public void deleteFriend(User user) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every friend row for this uid, of both kinds.
        db.delete("tb_friends", "fd_user_id=?", new String[]{String.valueOf(user.uid)});
    }

    /**
     * Builds the call history: one item per peer with their latest call, plus a count of that
     * peer's unread (status 1) calls.
     */
    public ArrayList<VCallItem> loadVCallList() {
        ArrayList<VCallItem> vcallList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String query = null;
        // The inner JOIN drops calls whose peer has no tb_users row. GROUP BY makes one row per
        // peer, and MAX picks the newest call id for that peer.
        query = "SELECT MAX(tb_vcalls.fd_id) AS vcall_id, " +
                "tb_users.fd_id AS user_id, " +
                "tb_users.fd_nickname AS user_nickname, " +
                "tb_users.fd_sex AS user_sex, " +
                "tb_users.fd_birth AS user_age, " +
                "tb_users.fd_profile_image AS profile_image, " +
                "tb_users.fd_latitude AS user_latitude, " +
                "tb_users.fd_longitude AS user_longitude, " +
                "tb_users.flag, " +
                "tb_users.country, " +
                "(SELECT COUNT(*) AS unread_number FROM tb_vcalls WHERE tb_vcalls.fd_peer_user_id = tb_users.fd_id " +
                "AND tb_vcalls.fd_status = 1) " +
                "FROM tb_vcalls " +

                "JOIN tb_users ON tb_vcalls.fd_peer_user_id = tb_users.fd_id " +

                "GROUP BY tb_vcalls.fd_peer_user_id " +
                "ORDER BY tb_vcalls.fd_id desc;";

        // Columns are again read by position 0 to 10, with 10 being the per-peer unread call
        // count.
        Cursor cursor = db.rawQuery(query, null);
        while (cursor.moveToNext()) {
            VCallItem one = new VCallItem();
            VCall vcall = new VCall();
            int vcall_id = cursor.getInt(0);
            User user = new User();
            user.uid = cursor.getInt(1);
            user.nickname = cursor.getString(2);
            user.sex = cursor.getInt(3);
            user.birth = cursor.getInt(4);
            user.profileImage = cursor.getString(5);
            user.latitude = cursor.getFloat(6);
            user.longitude = cursor.getFloat(7);
            user.flag = cursor.getString(8);
            user.country = cursor.getString(9);
            vcall.caller = user;
            one.count = cursor.getInt(10);

            // Fetches the time and status of the newest call found above; the query always runs
            // because every grouped row has a call id.
            Cursor callCursor = db.rawQuery("SELECT fd_time, fd_status FROM tb_vcalls WHERE fd_id = " + vcall_id, null);
            if (callCursor.moveToNext()) {
                // Parses the same "yyyy-MM-dd HH:mm:ss" text that insertVCall writes.
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date;
                try {
                    date = dateFormatter.parse(callCursor.getString(0));
                    vcall.startedAt = date;
                } catch (ParseException e) {
                    // Text that cannot be parsed falls back to the current time instead of leaving
                    // startedAt unset.
                    vcall.startedAt = new Date();
                }
                // Maps the stored status ordinal to VCallStatus, so that enum's constant order
                // must match what callers pass to insertVCall.
                vcall.vcallStatus = VCall.VCallStatus.values()[callCursor.getInt(1)];
            }
            one.vcall = vcall;

            vcallList.add(one);
            // The call cursor is closed only after the item is added; an exception in between
            // would leave it open.
            callCursor.close();
        }
        if (cursor != null) {
            cursor.close();
        }
        return vcallList;
    }

    /**
     * True when any friend row exists for the uid, whether moment or not.
     */
    public boolean isFriend(User user) {
        Cursor cursor = this.getReadableDatabase().query("tb_friends", new String[]{"fd_id"}, "fd_user_id=?",
                new String[]{String.valueOf(user.uid)}, "", "", "");
        boolean isExist = false;
        if (cursor.moveToNext()) {
            isExist = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return isExist;
    }

    public void deleteAllVCalls() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Clears the whole call history. Users saved by insertVCall stay in tb_users.
        db.delete("tb_vcalls", null, null);
    }

    /**
     * No duplicate check: a second call adds another row, and isBlocked stays true until
     * deleteBlockUser removes them all.
     */
    public void insertBlockUser(User user) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("fd_user_id", user.uid);
        db.insert("tb_block_users", null, values);
    }

    public void markAllVCallsRead() {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("fd_status", 0);
        db.update("tb_vcalls", values, "fd_status=?", new String[] { "1" });
    }

    public void deleteBlockUser(User user) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("tb_block_users", "fd_user_id=?", new String[]{String.valueOf(user.uid)});
    }

    /**
     * As with countUnreadMessages, COUNT(*) always returns one row.
     */
    public int countUnreadVCalls() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(*) AS unread_number FROM tb_vcalls WHERE fd_status = 1;", null);
        int count = 0;
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * True when at least one block row exists for the uid.
     */
    public boolean isBlocked(User user) {
        Cursor cursor = this.getReadableDatabase().query("tb_block_users", new String[]{"fd_id"}, "fd_user_id=?",
                new String[]{String.valueOf(user.uid)}, "", "", "");
        boolean isExist = false;
        if (cursor.moveToNext()) {
            isExist = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return isExist;
    }

    /**
     * Resets unread calls (status 1 to 0) for one peer only; other peers keep their counts.
     */
    public void markVCallsReadByUser(User user) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("fd_status", 0);
        db.update("tb_vcalls", values, "fd_status=? AND fd_peer_user_id = ?", new String[] { "1", String.valueOf(user.uid) });
    }
}
