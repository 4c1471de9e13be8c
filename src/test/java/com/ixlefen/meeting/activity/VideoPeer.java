/*
 * Plays the other user in the video tests and turns asynchronous work into blocking waits. Static
 * helpers register accounts, sign the app in and wait for its chat login, turn an ApiClient
 * callback into a return value, and post to a room's join, leave or state endpoints. All waiting
 * goes through await, which drives Robolectric's main looper so callbacks posted there run. An
 * instance holds one registered user and a ChatPeer for it, used by send and next; close must be
 * called to release it.
 */
package com.ixlefen.meeting.activity;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixlefen.meeting.MomentTestUsers;
import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.TestServers;
import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.model.CurrentUser;
import com.ixlefen.meeting.model.Relationship;
import com.ixlefen.meeting.model.User;
import com.ixlefen.meeting.xmpp.ChatPeer;
import com.ixlefen.meeting.xmpp.XmppEndPoint;
import com.ixlefen.meeting.xmpp.XmppPacket;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;

/**
 * The other side of a call in the video tests: an account on the API replacement, whose API calls
 * go through the app's ApiClient with its uid, and a plain Smack connection to the chat server
 * as that user, sending and receiving XmppPacket bodies as XmppEndPoint does.
 */
final class VideoPeer {
    /**
     * The peer's registered account; tests pass it as the other party in Intents and API calls.
     */
    final CurrentUser user;
    final ChatPeer chat;

    VideoPeer(MyApplication app, String name, int sex) throws Exception {
        // register waits for the chat accounts before ChatPeer.as is given this user.
        user = register(name, sex);
        chat = ChatPeer.as(user);
    }

    /** Registers an account through the app's ApiClient and waits for its chat account. */
    static CurrentUser register(String name, int sex) {
        CurrentUser user = MomentTestUsers.register(name, sex, 100);
        // Fails here if the chat accounts are not ready in time, rather than at a later chat step.
        assertTrue(TestServers.api().awaitXmppAccounts(10000));
        return user;
    }

    /** Signs the app in as a new user and waits until its chat connection is logged in. */
    static CurrentUser signIn(MyApplication app, String name, int sex) throws Exception {
        // currentUser is set before start() so the chat client connects as this user.
        app.currentUser = register(name, sex);
        app.xmppClient.start();
        // connection is a private field of XmppEndPoint and is read by reflection; get throws if
        // xmppClient is not an XmppEndPoint.
        Field field = XmppEndPoint.class.getDeclaredField("connection");
        field.setAccessible(true);
        XMPPConnection connection = (XMPPConnection) field.get(app.xmppClient);
        await(connection::isAuthenticated);
        Thread.sleep(300); // the initial presence goes out right after the login
        return app.currentUser;
    }

    /** Runs one ApiClient call and waits: its ApiResult (or "ok" for none) or the failure code. */
    static Object call(Consumer<ApiClient.ApiCallback> request) {
        // One slot the callback fills; null means no answer yet, so onSuccess stores "ok" for a
        // null result to end the wait.
        final Object[] out = new Object[1];
        request.accept(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(ApiClient.ApiResult result) {
                out[0] = result == null ? "ok" : result;
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                // Failures come back as the boxed error code, so callers compare with an Integer
                // such as -1.
                out[0] = errCode;
            }
        });
        // The callback may run at once or later on the main looper; await idles the looper until
        // either one has run.
        await(() -> out[0] != null);
        return out[0];
    }

    /**
     * Runs the main looper, its clock moving on in small steps, until the condition holds. The
     * call screens' labels scroll without end, so the tests pause the Choreographer
     * (ShadowChoreographer.setPaused): a shown window then lays out only as the clock moves on.
     */
    static void await(Callable<Boolean> condition) {
        // The 15 second limit is wall-clock time, while each round moves the looper clock 50 ms
        // and sleeps 20 ms so background threads get real time. The condition is first checked
        // after one idle; if it throws, the wait ends as an AssertionError.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                if (condition.call()) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** Joins or leaves (action) a call room as the other side's call screen does, or reads its state. */
    static JSONObject room(Relationship room, String action, int client) throws Exception {
        // room.nickname is used as the room server's base URL and room.memo as the room's path
        // key, so joining uid 7 posts to nickname/join/memo?client=7; state reads pass 0.
        HttpURLConnection http = (HttpURLConnection) new URL(room.nickname + "/" + action + "/" + room.memo + "?client=" + client).openConnection();
        http.setRequestMethod("POST");
        // Reads the whole body as one token and parses it as a JSON object; an error status makes
        // getInputStream throw.
        return new JSONObject(new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    void send(XmppPacket.PacketType type, XmppPacket.PacketSubType subtype, User to, String content) throws Exception {
        chat.send(to, type, subtype, content);
    }

    /** Waits for the next packet of this subtype that reached the peer. */
    XmppPacket next(XmppPacket.PacketSubType subtype) {
        final XmppPacket[] found = new XmppPacket[1];
        // take hands back a matching packet or null, and a taken packet is not returned again; the
        // assignment inside the lambda keeps the packet that ended the wait.
        await(() -> (found[0] = chat.take(subtype)) != null);
        return found[0];
    }

    void close() {
        chat.close();
    }
}
