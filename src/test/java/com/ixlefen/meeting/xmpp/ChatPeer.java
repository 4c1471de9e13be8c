package com.ixlefen.meeting.xmpp;

import static org.junit.Assert.assertTrue;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.TestServers;
import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.model.CurrentUser;
import com.ixlefen.meeting.model.User;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

/**
 * Test users on the running servers: registered through the app's ApiClient (the API replacement
 * makes their XMPP accounts), the app's own user logged in through XmppEndPoint, and the other
 * user as a plain Smack connection that sends and receives XmppPacket bodies.
 */
public final class ChatPeer {
    private static final AtomicInteger SEQ = new AtomicInteger();

    public final CurrentUser user;
    private final XMPPTCPConnection connection;
    private final LinkedBlockingQueue<XmppPacket> received = new LinkedBlockingQueue<>();

    private ChatPeer(CurrentUser user) throws Exception {
        this.user = user;
        connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName("chat.example").setHost("chat.example").setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setUsernameAndPassword(String.valueOf(user.uid), md5("xmpp:" + user.uid)).build());
        connection.addAsyncPacketListener(new PacketListener() {
            @Override
            public void processPacket(Stanza packet) {
                XmppPacket p = XmppPacket.parse(((Message) packet).getBody());
                if (p != null) received.add(p);
            }
        }, new PacketTypeFilter(Message.class));
        connection.connect();
        connection.login();
    }

    /** Registers a new user through ApiClient and returns the CurrentUser the server sent. */
    public static CurrentUser register(MyApplication app, String nickname) {
        TestServers.api();
        final CurrentUser[] me = new CurrentUser[1];
        String email = nickname.toLowerCase() + System.nanoTime() + SEQ.incrementAndGet() + "@mail.example";
        app.dbHelper.register(app, "email", email, "secret1", "", nickname, "hi", 1, 1995, "dev" + email, "token",
                true, true, "", "", new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(ApiClient.ApiResult result) {
                        me[0] = ((ApiClient.RoomResult) result).room;
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        throw new AssertionError("register failed: " + code + " " + message);
                    }
                });
        TestServers.await(() -> me[0] != null);
        assertTrue(TestServers.api().awaitXmppAccounts(15000));
        return me[0];
    }

    /** Makes the user the app's current user and logs XmppEndPoint in to the chat server. */
    public static CurrentUser logInApp(final MyApplication app, String nickname) throws Exception {
        app.currentUser = register(app, nickname);
        app.xmppClient.start2();
        Field f = XmppEndPoint.class.getDeclaredField("connection");
        f.setAccessible(true);
        final XMPPTCPConnection c = (XMPPTCPConnection) f.get(app.xmppClient);
        TestServers.await(() -> c.isAuthenticated());
        return app.currentUser;
    }

    /** A second user on a plain Smack connection. */
    public static ChatPeer connect(MyApplication app, String nickname) throws Exception {
        return new ChatPeer(register(app, nickname));
    }

    public void send(User to, XmppPacket.PacketType type, XmppPacket.PacketSubType subtype, String content) throws Exception {
        Message msg = new Message(to.uid + "@chat.example", Message.Type.chat);
        msg.setBody(new XmppPacket(type, subtype, user, to, content).toJsonString());
        connection.sendPacket(msg);
    }

    /** The next packet that reached this user, waiting up to 10 seconds. */
    public XmppPacket next() throws InterruptedException {
        return received.poll(10, TimeUnit.SECONDS);
    }

    public void close() {
        connection.disconnect();
    }

    private static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, d));
    }
}
