/*
 * Registers test users through the API replacement and waits for their chat accounts. One user can
 * then become the app's own, logged in through XmppEndPoint; the other gets a separate Smack
 * connection that sends and receives XmppPacket bodies. Both log in with the uid as username and
 * the lowercase MD5 hex of "xmpp:"+uid as password, the same rule createAccount uses. Incoming
 * messages are parsed on Smack's listener thread into a queue that next and take drain on the test
 * thread. The app's connection is private to XmppEndPoint, so it is reached by reflection to wait
 * for authentication.
 */
package com.ixlefen.meeting.xmpp;

import static org.junit.Assert.assertTrue;

import com.ixlefen.meeting.MomentTestUsers;
import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.TestServers;
import com.ixlefen.meeting.model.CurrentUser;
import com.ixlefen.meeting.model.User;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;

/**
 * Test users on the running servers: registered through the app's ApiClient (the API replacement
 * makes their XMPP accounts), the app's own user logged in through XmppEndPoint, and the other
 * user as a plain Smack connection that sends and receives XmppPacket bodies.
 */
public final class ChatPeer {
    public final CurrentUser user;
    private final XMPPTCPConnection connection;
    /**
     * Filled by Smack's listener thread and read by the test thread, hence a concurrent queue; it
     * is unbounded.
     */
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
                // The cast holds because the filter passes only Message stanzas. Bodies that parse
                // rejects give null and are dropped, so plain text messages never reach the queue.
                XmppPacket p = XmppPacket.parse(((Message) packet).getBody());
                if (p != null) received.add(p);
            }
        }, new PacketTypeFilter(Message.class));
        // Connect must come before login. The constructor therefore returns only with a logged-in
        // connection, or throws.
        connection.connect();
        connection.login();
    }

    /** Registers a new user through ApiClient and waits for the chat account the server makes for it. */
    private static CurrentUser register(String nickname) {
        CurrentUser user = MomentTestUsers.register(nickname, 1, 100);
        // Registration alone doesn't mean the chat account exists yet, so this waits up to 15
        // seconds for the queued account creations and fails the test if they haven't been tried.
        assertTrue(TestServers.api().awaitXmppAccounts(15000));
        return user;
    }

    /** Makes the user the app's current user and logs XmppEndPoint in to the chat server. */
    public static CurrentUser logInApp(final MyApplication app, String nickname) throws Exception {
        app.currentUser = register(nickname);
        app.xmppClient.start();
        awaitLoggedIn(app);
        return app.currentUser;
    }

    /** Waits until the app's XmppEndPoint is logged in to the chat server. */
    public static void awaitLoggedIn(MyApplication app) throws Exception {
        final XMPPTCPConnection c = connectionOf(app);
        // The connection is read once, so the wait follows that object; a connection XmppEndPoint
        // makes later would not be seen.
        TestServers.await(() -> c.isAuthenticated());
    }

    /** The app's own chat connection, which XmppEndPoint keeps to itself. */
    public static XMPPTCPConnection connectionOf(MyApplication app) throws ReflectiveOperationException {
        // The string must match XmppEndPoint's private field name; if that field is renamed, this
        // throws NoSuchFieldException.
        Field f = XmppEndPoint.class.getDeclaredField("connection");
        f.setAccessible(true);
        return (XMPPTCPConnection) f.get(app.xmppClient);
    }

    /** A second user on a plain Smack connection. */
    public static ChatPeer connect(MyApplication app, String nickname) throws Exception {
        return as(register(nickname));
    }

    /** A plain Smack connection for a registered user. */
    public static ChatPeer as(CurrentUser user) throws Exception {
        return new ChatPeer(user);
    }

    public void send(User to, XmppPacket.PacketType type, XmppPacket.PacketSubType subtype, String content) throws Exception {
        sendAs(user, to, type, subtype, content);
    }

    /** Sends a packet whose body names from as its sender. */
    public void sendAs(User from, User to, XmppPacket.PacketType type, XmppPacket.PacketSubType subtype, String content) throws Exception {
        Message msg = new Message(to.uid + "@chat.example", Message.Type.chat);
        // The stanza still goes out from this peer's own account; only the JSON body names from as
        // the sender.
        msg.setBody(new XmppPacket(type, subtype, from, to, content).toJsonString());
        connection.sendPacket(msg);
    }

    /** Makes the chat account of a uid that the API replacement made none for. */
    public static void createAccount(int uid) throws Exception {
        // No credentials are set, because this connection is only used to register the account
        // in-band; it is closed right after.
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName("chat.example").setHost("chat.example").setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
        c.connect();
        AccountManager.getInstance(c).createAccount(String.valueOf(uid), md5("xmpp:" + uid));
        c.disconnect();
    }

    /** The next packet that reached this user, waiting up to 10 seconds. */
    public XmppPacket next() throws InterruptedException {
        // Gives null if nothing arrives within 10 seconds.
        return received.poll(10, TimeUnit.SECONDS);
    }

    /** Takes the first packet of this subtype that reached this user, or null if none has yet. */
    public XmppPacket take(XmppPacket.PacketSubType subtype) {
        // Iteration over the queue is weakly consistent, so packets arriving meanwhile may or may
        // not be seen. If remove returns false, another thread took the packet first and the loop
        // keeps looking. Packets of other subtypes stay queued, in order.
        for (XmppPacket p : received) {
            if (p.subtype == subtype && received.remove(p)) return p;
        }
        return null;
    }

    public void close() {
        connection.disconnect();
    }

    private static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        // The %032x padding keeps 32 hex digits when the digest starts with zero bits; a digest
        // starting with byte 0x0f would otherwise print as 31 digits.
        return String.format("%032x", new BigInteger(1, d));
    }
}
