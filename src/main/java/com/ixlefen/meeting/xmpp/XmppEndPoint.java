/*
 * Keeps one XMPP connection for the signed-in user and carries the app's message, video,
 * random-video, control and gift packets over it as JSON in chat message bodies. start() connects
 * on a background thread, and the connection's connected() callback logs in with the credentials
 * connectAs stored just before. Incoming stanzas arrive on Smack's listener thread, are parsed
 * into XmppPacket and checked against the sender JID, then dispatchPacket posts each one to the
 * Handler of the constructing thread, where registered listeners run. The endpoint is itself the
 * first message and delete listener, storing received messages and deletions through app.dbHelper.
 */
package com.ixlefen.meeting.xmpp;

import ad.jleaveon.v01.R;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;

import com.blankj.utilcode.util.AppUtils;
import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.activity.VideoCallRecvActivity;
import com.ixlefen.meeting.activity.VideoRandomActivity;
import com.ixlefen.meeting.model.Events;
import com.ixlefen.meeting.model.ChatMessage;
import com.ixlefen.meeting.model.User;
import com.ixlefen.meeting.utils.CommonUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.ping.PingManager;
import org.jxmpp.util.XmppStringUtils;

/**
 * Implements the listener interfaces so that its own handlers, registered in the constructor,
 * store every incoming text, image and emoticon and carry out delete requests before any later
 * listener sees them.
 */
public class XmppEndPoint implements DeleteMessageListener, MessageListener, ConnectionCallback {

    /**
     * Used three ways: as the XMPP service name, as the TCP host, and as the domain part of every
     * outgoing JID.
     */
    private String host;

    /**
     * Set by connectAs before connect(); the connected() and reconnectionSuccessful() callbacks
     * log in with whatever these hold at that moment.
     */
    private String username;
    private String password;

    /**
     * Replaced by setupConnection(), so after stop() this holds a fresh, unconnected instance
     * rather than null.
     */
    private XMPPTCPConnection connection;
    private XMPPTCPConnectionConfiguration connectionConfig;

    /**
     * While true, incoming video requests and random-video requests or accepts are answered with a
     * reject instead of being shown.
     */
    public boolean inVideoCall = false;

    /**
     * Must run on a thread with a Looper, since new Handler() binds to the calling thread's Looper
     * and throws otherwise; every dispatched listener callback later runs on that thread.
     */
    public XmppEndPoint(Context context, String host, int port){
        this.app = (MyApplication) context.getApplicationContext();

        this.host = host;

        XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();
        builder.setServiceName(host);
        builder.setHost(host);
        builder.setPort(port);
        // Required security mode: the connection fails unless TLS is negotiated.
        builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        // 60000 ms connect timeout, so each connect attempt made by start() can wait up to a
        // minute before failing.
        builder.setConnectTimeout(60000);

        this.connectionConfig = builder.build();

        this.handler = new Handler();

        setupConnection();

        // Registered before anyone else, so the endpoint's database handlers run first for each
        // packet.
        addMessageListener(this);
        addDeleteListener(this);

        setConnectionCallback(this);
    }

    /**
     * Connects only when a connection exists and is not yet connected; an already connected
     * instance keeps its earlier credentials and just reports its login state. Returns false on
     * any connect exception, otherwise whether the login made by the connected() callback has
     * succeeded.
     */
    private boolean connectAs(String username, String password){

        try {
            if(null!=connection && !connection.isConnected()){

                // Stored before connect() because the connected() callback reads these fields to
                // log in.
                this.username = username;
                this.password = password;

                connection.connect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return connection.isAuthenticated();
    }

    /**
     * Builds the peer's bare JID from its uid and the server host, e.g. uid 42 on host h gives
     * "42@h"; uid must be an integral type for %d.
     */
    private String toJid(User user){

        return String.format("%d@%s", user.uid, this.host);
    }

    /**
     * Iterated on the handler thread during dispatch; adding or removing from inside a callback
     * would make the for-each loop throw ConcurrentModificationException.
     */
    private ArrayList<MessageListener> messageListeners = new ArrayList<>();
    private ArrayList<DeleteMessageListener> deleteListeners = new ArrayList<>();


    /**
     * Set together with partner by setRandomChat; while the sender is the random partner, received
     * messages are stored as read and raise no notification.
     */
    private boolean randomChatting;
    private User partner;


    // sending methods
    public boolean sendText(User toUser, String content){

        // Every send wraps content in an XmppPacket with the current user as sender and puts its
        // JSON in the body of a chat message; the receiver's dispatch picks the handler from type
        // and subtype, here Message and Text.
        XmppPacket xmppPacket = new XmppPacket(XmppPacket.PacketType.PacketType_Message, XmppPacket.PacketSubType.PacketSubType_Message_Text, app.currentUser, toUser, content);

        Message msg = new Message();
        msg.setType(Message.Type.chat);
        msg.setTo(toJid(toUser));

        msg.setBody(xmppPacket.toJsonString());

        try {
            // Returns false only when Smack reports not connected, so true means handed to the
            // connection, not that the peer received it.
            connection.sendPacket(msg);
        } catch (SmackException.NotConnectedException e) {
            return false;
        }

        return true;
    }

    /**
     * Same path as sendText with subtype Image; the receiver stores content as given and notifies
     * with a fixed string instead of it.
     */
    public boolean sendImage(User toUser, String content){

        XmppPacket xmppPacket = new XmppPacket(XmppPacket.PacketType.PacketType_Message, XmppPacket.PacketSubType.PacketSubType_Message_Image, app.currentUser, toUser, content);

        Message msg = new Message();
        msg.setType(Message.Type.chat);
        msg.setTo(toJid(toUser));

        msg.setBody(xmppPacket.toJsonString());

        try {
            connection.sendPacket(msg);
        } catch (SmackException.NotConnectedException e) {
            return false;
        }

        return true;
    }

    /**
     * Subtype Emoticon; the receiver stores it with kind 2.
     */
    public boolean sendEmoticon(User toUser, String content){

        XmppPacket xmppPacket = new XmppPacket(XmppPacket.PacketType.PacketType_Message, XmppPacket.PacketSubType.PacketSubType_Message_Emoticon, app.currentUser, toUser, content);

        Message msg = new Message();
        msg.setType(Message.Type.chat);
        msg.setTo(toJid(toUser));

        msg.setBody(xmppPacket.toJsonString());

        try {
            connection.sendPacket(msg);
        } catch (SmackException.NotConnectedException e) {
            return false;
        }

        return true;
    }

    /**
     * The receiver splits content on '#' and needs an integer id and count, e.g. "12#3"; anything
     * else is dropped there without a callback.
     */
    public boolean sendGift(User toUser, String content){

        XmppPacket xmppPacket = new XmppPacket(XmppPacket.PacketType.PacketType_Gift, XmppPacket.PacketSubType.PacketSubType_Gift, app.currentUser, toUser, content);

        Message msg = new Message();
        msg.setType(Message.Type.chat);
        msg.setTo(toJid(toUser));

        msg.setBody(xmppPacket.toJsonString());

        try {
            connection.sendPacket(msg);
        } catch (SmackException.NotConnectedException e) {
            return false;
        }

        return true;
    }

    // Asks the peer to delete its copy of the conversation with the current user.
    public boolean sendDeleteMessage(User toUser, String content){

        // The receiver's onDeleteMessage ignores content and deletes every message stored for the
        // sender.
        XmppPacket xmppPacket = new XmppPacket(XmppPacket.PacketType.PacketType_Control, XmppPacket.PacketSubType.PacketSubType_Control_DeleteMessage, app.currentUser, toUser, content);

        Message msg = new Message();
        msg.setType(Message.Type.chat);
        msg.setTo(toJid(toUser));

        msg.setBody(xmppPacket.toJsonString());

        try {
            connection.sendPacket(msg);
        } catch (SmackException.NotConnectedException e) {
            return false;
        }

        return true;
    }

    /**
     * Shared by the four video senders below; only the subtype differs.
     */
    private boolean sendVideoPacket(User toUser, XmppPacket.PacketSubType subType, String content){

        XmppPacket xmppPacket = new XmppPacket(XmppPacket.PacketType.PacketType_Video, subType, app.currentUser, toUser, content);

        Message msg = new Message();
        msg.setType(Message.Type.chat);
        msg.setTo(toJid(toUser));

        msg.setBody(xmppPacket.toJsonString());

        try {
            connection.sendPacket(msg);
        } catch (SmackException.NotConnectedException e) {
            return false;
        }

        return true;
    }

    /**
     * content travels as the room id: the receiver passes it to VideoCallRecvActivity as room_id.
     */
    public boolean sendVideoRequest(User toUser, String content){
        return sendVideoPacket(toUser, XmppPacket.PacketSubType.PacketSubType_Video_Request, content);
    }

    public boolean sendVideoAccept(User toUser, String content){
        return sendVideoPacket(toUser, XmppPacket.PacketSubType.PacketSubType_Video_Accept, content);
    }

    /**
     * The receiver only hands this to its VideoListener and never answers it, which keeps
     * automatic busy rejects from bouncing between two clients.
     */
    public boolean sendVideoReject(User toUser, String content){
        return sendVideoPacket(toUser, XmppPacket.PacketSubType.PacketSubType_Video_Reject, content);
    }

    /**
     * The receiver turns this into a broadcast with action ixlefen.VideoRequestCanceled carrying
     * the sender's uid as from_uid.
     */
    public boolean sendVideoRequestCancel(User toUser, String content) {
        return sendVideoPacket(toUser, XmppPacket.PacketSubType.PacketSubType_Video_Request_Cancel, content);
    }

    /**
     * Random-video counterpart of sendVideoPacket, with type RandomVideo.
     */
    private boolean sendRandomVideoPacket(User toUser, XmppPacket.PacketSubType subType, String content){

        XmppPacket xmppPacket = new XmppPacket(XmppPacket.PacketType.PacketType_RandomVideo, subType, app.currentUser, toUser, content);

        Message msg = new Message();
        msg.setType(Message.Type.chat);
        msg.setTo(toJid(toUser));

        msg.setBody(xmppPacket.toJsonString());

        try {
            connection.sendPacket(msg);
        } catch (SmackException.NotConnectedException e) {
            return false;
        }

        return true;
    }

    public boolean sendRandomVideoRequest(User toUser, String content){
        return sendRandomVideoPacket(toUser, XmppPacket.PacketSubType.PacketSubType_RandomVideo_Request, content);
    }

    public boolean sendRandomVideoAccept(User toUser, String content){
        return sendRandomVideoPacket(toUser, XmppPacket.PacketSubType.PacketSubType_RandomVideo_Accept, content);
    }

    /**
     * Also sent automatically by dispatch, echoing the received content, when a random request or
     * accept arrives during a video call.
     */
    public boolean sendRandomVideoReject(User toUser, String content){
        return sendRandomVideoPacket(toUser, XmppPacket.PacketSubType.PacketSubType_RandomVideo_Reject, content);
    }

    // XMPP incoming packet dispatch queue
    private Handler handler;
    /**
     * Runs on Smack's listener thread and only filters and picks a branch; each branch posts its
     * work to handler, so listeners, database calls and activity starts happen on the handler's
     * thread. A branch is taken only when the packet is addressed to the current user's uid.
     */
    private void dispatchPacket(final XmppPacket packet){

        // Packets whose sender uid is the current user's are dropped before any branch.
        if(null != packet.fromUser){
            if(packet.fromUser.uid == app.currentUser.uid)
                return;
        }

        if(packet.type == XmppPacket.PacketType.PacketType_Message && app.currentUser.uid == packet.toUser.uid) {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    // The block check runs when the Runnable runs, not when the packet arrived.
                    if (app.dbHelper.isBlocked(packet.fromUser))
                        return;

                    // Each listener gets one call chosen by subtype; other Message subtypes reach
                    // no one.
                    for (MessageListener listener : messageListeners) {

                        if (packet.subtype == XmppPacket.PacketSubType.PacketSubType_Message_Text)
                            listener.onTextMessage(packet.fromUser, packet.content);
                        else if (packet.subtype == XmppPacket.PacketSubType.PacketSubType_Message_Image)
                            listener.onImageMessage(packet.fromUser, packet.content);
                        else if (packet.subtype == XmppPacket.PacketSubType.PacketSubType_Message_Emoticon)
                            listener.onEmoticonMessage(packet.fromUser, packet.content);
                    }
                }
            });
        }

        if(packet.type == XmppPacket.PacketType.PacketType_Video && app.currentUser.uid == packet.toUser.uid) {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    // Blocked senders get nothing shown, not even their accepts, rejects or
                    // cancels.
                    if(app.dbHelper.isBlocked(packet.fromUser)){
                        // Only a request is answered: a reject for a reject would go back and forth.
                        if (packet.subtype == XmppPacket.PacketSubType.PacketSubType_Video_Request)
                            sendVideoReject(packet.fromUser, "busy");
                        return;
                    }

                    if (packet.subtype==XmppPacket.PacketSubType.PacketSubType_Video_Request) {

                        // Busy covers both an ongoing call and a user with video alerts off; in
                        // that case no record, chat line or screen is made.
                        if(inVideoCall || !app.currentUser.alarmVideo){// is in video call or video not available

                            sendVideoReject(packet.fromUser, "busy");
                            return;
                        }

                        // The record and the chat line come before the age check, so a request
                        // older than an hour is still logged and shown as text but opens no
                        // screen.
                        app.dbHelper.insertVCall(packet.fromUser, 1);
                        EventBus.getDefault().post(new Events.OnlineEvent(false));

                        for (MessageListener listener : messageListeners)
                            listener.onTextMessage(packet.fromUser, app.getString(R.string.video_03));

                        // request 생긴후 1시간이 지났으면 무시한다.
                        long ageMillis = (System.currentTimeMillis() - packet.timestamp);
                        // Age uses the sender's clock: a request sent 59 minutes earlier gives
                        // 3,540,000 ms, under 3,600,000, and opens the screen; one 60 minutes old
                        // is ignored without a reject. A packet with no timestamp gets the receive
                        // time and age 0.
                        if (ageMillis >= DateUtils.HOUR_IN_MILLIS) {
                            return;
                        }

                        // Outside random video the call screen always opens; during random video
                        // only users with sex 1 or more than 1500 points get it, and the rest
                        // answer busy.
                        if ((!VideoRandomActivity.running || app.currentUser.sex == 1 || app.currentUser.userPoint > 1500)) {
                            VideoCallRecvActivity.isRunning = true;
                            Intent intent = new Intent(app, VideoCallRecvActivity.class);
                            intent.putExtra("user", packet.fromUser);
                            intent.putExtra("room_id", packet.content);
                            // Tells the screen whether a random video session was running when the
                            // request arrived.
                            intent.putExtra("isInRandom", VideoRandomActivity.running);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            app.startActivity(intent);
                        }
                        else
                            sendVideoReject(packet.fromUser, "busy");
                    }
                    else if(packet.subtype == XmppPacket.PacketSubType.PacketSubType_Video_Accept){

                        // One VideoListener at most; with none set, accepts and rejects are
                        // dropped.
                        if(videoListener != null)
                            videoListener.onVideoAccept(packet.fromUser, packet.content);
                    }
                    else if(packet.subtype == XmppPacket.PacketSubType.PacketSubType_Video_Reject) {

                        if(videoListener!=null)
                            videoListener.onVideoReject(packet.fromUser, packet.content);
                    }
                    //video request canceled
                    else if (packet.subtype == XmppPacket.PacketSubType.PacketSubType_Video_Request_Cancel){

                        Intent intent = new Intent("ixlefen.VideoRequestCanceled");
                        intent.putExtra("from_uid", packet.fromUser.uid);
                        app.sendBroadcast(intent);
                    }
                }
            });
        }

        // No block check here; a request or accept during a video call is rejected with the same
        // content, and a reject is only forwarded, never answered.
        if(packet.type == XmppPacket.PacketType.PacketType_RandomVideo && app.currentUser.uid == packet.toUser.uid){
            handler.post(new Runnable() {
                @Override
                public void run() {

                    if(packet.subtype == XmppPacket.PacketSubType.PacketSubType_RandomVideo_Request){

                        if(inVideoCall){
                            sendRandomVideoReject(packet.fromUser, packet.content);
                        }
                        else if(randomVideoListener !=null)
                            randomVideoListener.onRandomRequest(packet.fromUser, packet.content);
                    }
                    else if(packet.subtype == XmppPacket.PacketSubType.PacketSubType_RandomVideo_Accept){

                        if(inVideoCall){
                            sendRandomVideoReject(packet.fromUser, packet.content);
                        }
                        else if(randomVideoListener != null)
                            randomVideoListener.onRandomAccept(packet.fromUser, packet.content);
                    }
                    else if(packet.subtype == XmppPacket.PacketSubType.PacketSubType_RandomVideo_Reject){

                        if(randomVideoListener != null)
                            randomVideoListener.onRandomReject(packet.fromUser, packet.content);
                    }
                }
            });
        }

        // Only DeleteMessage is handled; AddFriend and DeleteFriend subtypes reach no listener.
        if(packet.type == XmppPacket.PacketType.PacketType_Control && app.currentUser.uid == packet.toUser.uid){
            handler.post(new Runnable() {
                @Override
                public void run() {

                    for (DeleteMessageListener listener: deleteListeners) {

                        if(packet.subtype == XmppPacket.PacketSubType.PacketSubType_Control_DeleteMessage)
                            listener.onDeleteMessage(packet.fromUser, packet.content);
                    }
                }
            });
        }

        // No block check; a gift goes only to the single GiftListener.
        if(packet.type == XmppPacket.PacketType.PacketType_Gift && app.currentUser.uid == packet.toUser.uid){
            handler.post(new Runnable() {
                @Override
                public void run() {

                    if(packet.subtype == XmppPacket.PacketSubType.PacketSubType_Gift) {

                        // E.g. "12#3" gives id 12 and count 3; "12" lacks parts[1] and "a#3" fails
                        // parsing, both returning without a callback; parts after the second are
                        // ignored.
                        String[] parts = packet.content.split("#");
                        int gift_id, gift_count;
                        try {
                            gift_id = Integer.parseInt(parts[0]);
                            gift_count = Integer.parseInt(parts[1]);
                        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                            return; // not "id#count": no gift to show
                        }

                        if(giftListener != null)
                            giftListener.onGift(packet.fromUser, gift_id, gift_count);
                    }
                }
            });
        }
    }

    /**
     * Cast from the application context; every handler reads currentUser, dbHelper and xmppClient
     * from it.
     */
    private MyApplication app;

    /**
     * Builds a new connection from the stored config and attaches its listeners; called from the
     * constructor and from stop(), so each connection instance gets its own callbacks.
     */
    private void setupConnection(){

        connection = new XMPPTCPConnection(connectionConfig);
        // 60000 ms wait for server replies, matching the connect timeout.
        connection.setPacketReplyTimeout(60000);

        connection.addConnectionListener(new ConnectionListener() {
            @Override
            public void connected(XMPPConnection connection) {

                try {
                    // Runs on every connect, including the one started by connectAs, with the
                    // credentials stored at that time.
                    XmppEndPoint.this.connection.login(username, password);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Not signed in: closed, so that connectAs fails and the next try connects anew.
                    if (!XmppEndPoint.this.connection.isAuthenticated())
                        XmppEndPoint.this.connection.disconnect();
                }

                // Set up on each connect after the login attempt; PingManager and
                // ReconnectionManager keep one instance per connection, so repeated calls do not
                // stack.
                PingManager.getInstanceFor(connection).setPingInterval(180); // seconds

                // Automatic reconnection follows closes on error, not disconnect() calls.
                ReconnectionManager rm = ReconnectionManager.getInstanceFor(XmppEndPoint.this.connection);
                rm.enableAutomaticReconnection();

                // now you have enabled automatic reconnection.
            }

            @Override
            public void authenticated(XMPPConnection connection, boolean resumed) {
            }

            @Override
            public void connectionClosed() {
            }

            @Override
            public void connectionClosedOnError(Exception e) {
            }

            @Override
            public void reconnectingIn(int seconds) {
            }

            @Override
            public void reconnectionSuccessful() {

                try {
                    // A failed login here is only printed; nothing retries it.
                    XmppEndPoint.this.connection.login(username, password);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void reconnectionFailed(Exception e) {
            }
        });

        // Passes only Message stanzas to the listener below.
        AndFilter andFilter = new AndFilter(new PacketTypeFilter(Message.class));

        // Asynchronous listener: Smack calls processPacket on its own executor thread, not the
        // handler's.
        connection.addAsyncPacketListener(new PacketListener() {
            @Override
            public void processPacket(Stanza packet) {

                if (null != packet && packet instanceof Message) {

                    Message msg = (Message) packet;
                    if (msg.getBody() != null) {

                        String json = msg.getBody();
                        // null for bodies that are not packet JSON or carry unknown type numbers;
                        // such messages are dropped.
                        XmppPacket xmppPacket = XmppPacket.parse(json);

                        // A packet counts only from the user it names as sender: the stanza's own JID.
                        if(xmppPacket != null && String.valueOf(xmppPacket.fromUser.uid).equals(XmppStringUtils.parseLocalpart(msg.getFrom()))){

                            // E.g. a body naming uid 42 sent from "42@h/r" passes; the same body
                            // from "7@h" is dropped.
                            dispatchPacket(xmppPacket);
                        }
                    }
                }
            }
        }, andFilter);
    }

    /**
     * Does nothing unless a logged-in current user exists; otherwise it connects off the calling
     * thread and returns at once, so callers see the result only through isConnected().
     */
    public void start(){

        if(app==null || app.currentUser == null || !app.currentUser.isLoggedIn()) {

            Log.i("XmppEndPoint", "start() : 등록된 유저정보가 없습니다.");
            return;
        }

        Thread thread = new Thread(){

            @Override
            public void run() {

                // Up to three attempts, 3 s apart; the sleep also follows the third failure before
                // the thread ends. With the 60 s connect timeout, an unreachable server can keep
                // this thread busy about three minutes.
                for (int i=0; i<3; i++){

                    // The uid serves as the XMPP username; the password comes from
                    // CommonUtils.getPassword.
                    if(connectAs(String.valueOf(app.currentUser.uid), CommonUtils.getPassword(app))){

                        // A fresh login starts with no random chat partner.
                        setRandomChat(false, null);

                        break;
                    }

                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        thread.start();
    }

    // A clean close, which Smack's ReconnectionManager does not reconnect. The next user gets a
    // new connection: a reused one would log in again with the last user's name once connected.
    public void stop(){

        connection.disconnect();
        setupConnection();
    }

    /**
     * True once the socket is connected; login may still be missing.
     */
    public boolean isConnected(){

        return (null != connection) && connection.isConnected();
    }

    /**
     * Duplicates are allowed and get each callback once per registration; remove takes out one
     * occurrence.
     */
    public void addMessageListener(MessageListener listener){

        messageListeners.add(listener);
    }

    public void removeMessageListener(MessageListener listener){

        messageListeners.remove(listener);
    }

    public void addDeleteListener(DeleteMessageListener listener){

        deleteListeners.add(listener);
    }

    public void removeDeleteListener(DeleteMessageListener listener){

        deleteListeners.remove(listener);
    }

    /**
     * Only one listener at a time: setting replaces the last, and null drops random-video
     * callbacks.
     */
    private RandomVideoListener randomVideoListener;
    public void setRandomVideoListener(RandomVideoListener listener){
        randomVideoListener = listener;
    }

    private VideoListener videoListener;
    public void setVideoListener(VideoListener listener){
        videoListener = listener;
    }

    private GiftListener giftListener;
    public void setGiftListener(GiftListener listener){
        giftListener = listener;
    }

    private ConnectionCallback connectionCallback;
    public void setConnectionCallback(ConnectionCallback connectionCallback) {
        this.connectionCallback = connectionCallback;
    }

    /**
     * Runs on the handler thread for each incoming emoticon. Across these three handlers the
     * second argument to insertMessageRecord is 0 for text, 1 for image and 2 for emoticon.
     */
    @Override
    public void onEmoticonMessage(User fromUser, String content) {

        // If saveUser reports failure, the message is dropped without being stored or notified.
        if(!app.dbHelper.saveUser(fromUser))
            return;

        // 상대와 랜덤대화중이면 받은 메시지를 읽은것으로 처리해준다.
        ChatMessage.MessageStatus msgStatus;
        // Stored as read when this sender is the current random chat partner; read messages never
        // notify.
        if(app.xmppClient.isRandomChatting() && app.xmppClient.getPartner().uid==fromUser.uid)
            msgStatus = ChatMessage.MessageStatus.MessageStatus_Read;
        else
            msgStatus = ChatMessage.MessageStatus.MessageStatus_Unread;

        app.dbHelper.insertMessageRecord(fromUser, 2, false, content, msgStatus.ordinal());

        // Unread messages notify only if the user's setting for the current state allows it:
        // notifyMessageForeground in the foreground, notifyMessageBackground otherwise; the text
        // is a fixed string, not the content.
        if((msgStatus == ChatMessage.MessageStatus.MessageStatus_Unread) && ((AppUtils.isAppForeground() && app.currentUser.notifyMessageForeground) || (!AppUtils.isAppForeground() && app.currentUser.notifyMessageBackground)))
            app.showXmppNotification(fromUser, app.getString(R.string.xmpp_06));
    }

    @Override
    public void onImageMessage(User fromUser, String content) {
        if(!app.dbHelper.saveUser(fromUser))
            return;

        ChatMessage.MessageStatus msgStatus;
        if(app.xmppClient.isRandomChatting() && app.xmppClient.getPartner().uid==fromUser.uid)
            msgStatus = ChatMessage.MessageStatus.MessageStatus_Read;
        else
            msgStatus = ChatMessage.MessageStatus.MessageStatus_Unread;

        app.dbHelper.insertMessageRecord(fromUser, 1, false, content, msgStatus.ordinal());

        if((msgStatus == ChatMessage.MessageStatus.MessageStatus_Unread) && ((AppUtils.isAppForeground() && app.currentUser.notifyMessageForeground) || (!AppUtils.isAppForeground() && app.currentUser.notifyMessageBackground)))
            app.showXmppNotification(fromUser, app.getString(R.string.xmpp_01));
    }

    @Override
    public void onTextMessage(User fromUser, String content) {
        if(!app.dbHelper.saveUser(fromUser))
            return;

        ChatMessage.MessageStatus msgStatus;
        if(app.xmppClient.isRandomChatting() && app.xmppClient.getPartner().uid==fromUser.uid)
            msgStatus = ChatMessage.MessageStatus.MessageStatus_Read;
        else
            msgStatus = ChatMessage.MessageStatus.MessageStatus_Unread;

        app.dbHelper.insertMessageRecord(fromUser, 0, false, content, msgStatus.ordinal());

        // Only text notifications show the received content itself.
        if((msgStatus == ChatMessage.MessageStatus.MessageStatus_Unread) && ((AppUtils.isAppForeground() && app.currentUser.notifyMessageForeground) || (!AppUtils.isAppForeground() && app.currentUser.notifyMessageBackground)))
            app.showXmppNotification(fromUser, content);
    }

    @Override
    public void onDeleteMessage(User fromUser, String content) {

        // content is ignored; every message stored for the sender is deleted.
        app.dbHelper.deleteMessagesByUser(fromUser);
    }

    /**
     * start() calls this with false and null after each successful login.
     */
    public void setRandomChat(boolean flag, User partner){

        this.randomChatting = flag;
        this.partner = partner;
    }

    public boolean isRandomChatting(){
        return randomChatting;
    }

    /**
     * null when no random chat is set, as after start().
     */
    public User getPartner() {

        return partner;
    }
}
