/*
 * Exercises the app's video calls in Robolectric against the TestServers API and chat server, with
 * the app's signed-in user on one side and a VideoPeer on the other. Robolectric only records the
 * activities the app starts, so awaitStarted catches each Intent and start() builds the screen
 * from it; every controller is kept so tearDown can destroy it. The other side is driven through
 * VideoPeer's chat packets, API calls and room endpoints. Point checks assume 20 points per
 * started minute, and setUp makes every second paid by setting free_time to 0, which tearDown sets
 * back to 10.
 */
package com.ixlefen.meeting.activity;

import static com.ixlefen.meeting.xmpp.XmppPacket.PacketSubType.PacketSubType_Gift;
import static com.ixlefen.meeting.xmpp.XmppPacket.PacketSubType.PacketSubType_RandomVideo_Accept;
import static com.ixlefen.meeting.xmpp.XmppPacket.PacketSubType.PacketSubType_RandomVideo_Request;
import static com.ixlefen.meeting.xmpp.XmppPacket.PacketSubType.PacketSubType_Video_Accept;
import static com.ixlefen.meeting.xmpp.XmppPacket.PacketSubType.PacketSubType_Video_Reject;
import static com.ixlefen.meeting.xmpp.XmppPacket.PacketSubType.PacketSubType_Video_Request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.jleaveon.v01.R;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.TestServers;
import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.model.CurrentUser;
import com.ixlefen.meeting.model.Events;
import com.ixlefen.meeting.model.Relationship;
import com.ixlefen.meeting.model.User;
import com.ixlefen.meeting.xmpp.XmppPacket;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Video calls, direct and random, between two users: the app's user and a VideoPeer. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
    /**
     * The Robolectric application as MyApplication; its apiClient and xmppClient serve both the
     * screens under test and the API calls the tests make for either user.
     */
    MyApplication app;
    /**
     * Set only by tests that need a chat-connected other side; tearDown closes it when it is not
     * null.
     */
    VideoPeer peer;
    /**
     * Counts DisconnectEvents posted on the default EventBus while this test is registered; the
     * no-points test expects exactly one.
     */
    int disconnects;
    /**
     * Every controller built by start(), destroyed in tearDown so no screen's timers or
     * connections outlive its test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        TestServers.api().setSetting("free_time", 0); // every second of a call is paid
        app = (MyApplication) RuntimeEnvironment.getApplication();
        ShadowChoreographer.setPaused(true); // the call screens' name labels scroll without end
        // Gives any MediaPlayer the screens prepare a 2000 ms duration and no preparation delay,
        // instead of an unknown source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The camera and audio permissions are granted up front, so the call screens find them
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) screen.destroy();
        EventBus.getDefault().unregister(this);
        if (peer != null) peer.close();
        // Sets free_time back to 10 for later tests using the same TestServers API.
        TestServers.api().setSetting("free_time", 10);
    }

    @Subscribe
    public void onDisconnect(Events.DisconnectEvent event) {
        disconnects++;
    }

    <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume; setClass points the Intent
        // at the screen, so both an Intent caught by awaitStarted and a bare Intent holding only
        // extras work.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup();
        screens.add(controller);
        return controller.get();
    }

    /**
     * Pops started Intents off the application's queue until one targets the given screen; Intents
     * for other screens are consumed and dropped, and the wait fails after VideoPeer.await's 15
     * second limit.
     */
    Intent awaitStarted(Class<?> screen) {
        // A one-element array lets the lambda store what it finds, since captured locals must be
        // effectively final.
        final Intent[] started = new Intent[1];
        VideoPeer.await(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(screen.getName())) started[0] = next;
            return started[0] != null;
        });
        return started[0];
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A call the caller asked for and the callee accepted, seen from the app's user. */
    VideoChatActivity inCall(User caller, User callee) throws Exception {
        // Builds a running call: the caller requests, the callee accepts through the API,
        // VideoChatActivity opens on the resulting room, and whichever user is not the app's user
        // joins the room. Before the request is sent, the result carries the room whose relationId
        // the accept needs.
        ApiClient.VideoChatResult res = (ApiClient.VideoChatResult) VideoPeer.call(cb -> app.apiClient.requestVideoChat(app, caller.uid, caller.uid, callee.uid, cb));
        VideoPeer.call(cb -> app.apiClient.acceptVideoChat(app, callee.uid, res.room.relationId, cb));
        Relationship room = res.room;
        // VideoChatActivity reads the whole room from the room_info extra, so from and to are
        // filled in before it is built.
        room.from = caller;
        room.to = callee;
        VideoChatActivity call = start(VideoChatActivity.class, new Intent().putExtra("room_info", room));
        // Only the other user is joined here; the app's own side joins from its screen, as the
        // first test's state check shows.
        VideoPeer.room(room, "join", caller.uid == app.currentUser.uid ? callee.uid : caller.uid);
        // The timer shows mm:ss only once both sides are in the room; until then it reads
        // Connecting….
        VideoPeer.await(() -> text(call, R.id.tvCallTime).matches("\\d\\d:\\d\\d"));
        return call;
    }

    /**
     * Outgoing call: the send screen sends a Video_Request whose content is the room id; the peer
     * accepts on the API and over chat, the app starts VideoChatActivity and closes the send
     * screen. The label stays Connecting… while only this side is in the room, turns to mm:ss when
     * the peer joins, and the peer leaving ends the call and takes 20 points from 100.
     */
    @Test
    public void outgoingCallConnectsOnceThePeerJoinsAndItsHangUpSettlesTheBalance() throws Exception {
        CurrentUser me = VideoPeer.signIn(app, "al", 0);
        peer = new VideoPeer(app, "bea", 1);

        VideoCallSendActiviy send = start(VideoCallSendActiviy.class, new Intent().putExtra("user_info", peer.user));
        XmppPacket request = peer.next(PacketSubType_Video_Request);
        assertEquals(me.uid, request.fromUser.uid);
        // The request's content is the room id as text; it is parsed for the API accept and sent
        // back unchanged as the accept packet's content.
        int roomId = Integer.parseInt(request.content);
        assertTrue(VideoPeer.call(cb -> app.apiClient.acceptVideoChat(app, peer.user.uid, roomId, cb)) instanceof ApiClient.VideoChatResult);
        peer.send(XmppPacket.PacketType.PacketType_Video, PacketSubType_Video_Accept, me, request.content);

        VideoChatActivity call = start(VideoChatActivity.class, awaitStarted(VideoChatActivity.class));
        assertTrue(send.isFinishing());
        Relationship room = (Relationship) call.getIntent().getSerializableExtra("room_info");
        VideoPeer.await(() -> VideoPeer.room(room, "state", 0).getJSONArray("members").length() == 1); // this side is in
        Thread.sleep(600); // it polls the room alone
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Connecting…", text(call, R.id.tvCallTime));
        VideoPeer.room(room, "join", peer.user.uid);
        VideoPeer.await(() -> text(call, R.id.tvCallTime).matches("\\d\\d:\\d\\d"));
        assertTrue(app.xmppClient.inVideoCall);
        // Keeps more than a second of connected time, so the hang-up is billed one started minute
        // rather than none.
        Thread.sleep(1100);
        VideoPeer.room(room, "leave", peer.user.uid); // the peer hangs up

        VideoPeer.await(call::isFinishing);
        assertEquals(100 - 20, me.point); // one started minute at point_video_per_minute 20
    }

    /**
     * Two calls: the first is never answered and times out as the clock is stepped a second at a
     * time, and the second is rejected by the peer and ends with the not-answered toast. Accepting
     * either room on the API must afterwards fail with code -1.
     */
    @Test
    public void unansweredOrRejectedCallIsCancelled() throws Exception {
        CurrentUser me = VideoPeer.signIn(app, "cy", 0);
        peer = new VideoPeer(app, "di", 1);

        VideoCallSendActiviy unanswered = start(VideoCallSendActiviy.class, new Intent().putExtra("user_info", peer.user));
        int first = Integer.parseInt(peer.next(PacketSubType_Video_Request).content);
        // The loop runs rejectTime + 7 one-second steps, so each timer the screen reposts gets to
        // run; with a rejectTime of 30 it steps 37 seconds, two past the 35 second ring.
        for (int second = 0; second <= me.rejectTime + 6; second++) { // it rings for reject_time + 5 seconds
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(unanswered.isFinishing());

        VideoCallSendActiviy rejected = start(VideoCallSendActiviy.class, new Intent().putExtra("user_info", peer.user));
        XmppPacket request = peer.next(PacketSubType_Video_Request);
        peer.send(XmppPacket.PacketType.PacketType_Video, PacketSubType_Video_Reject, me, "refuse");
        VideoPeer.await(rejected::isFinishing);
        assertEquals("The call was not answered.", ShadowToast.getTextOfLatestToast());

        // both rooms are cancelled on the server: the callee can no longer accept them
        for (int roomId : new int[] {first, Integer.parseInt(request.content)}) {
            // Cancellation can reach the server after the screen finishes, so the accept is
            // retried until it returns the failure code -1 instead of a result.
            VideoPeer.await(() -> Integer.valueOf(-1).equals(VideoPeer.call(cb -> app.apiClient.acceptVideoChat(app, peer.user.uid, roomId, cb))));
        }
    }

    /**
     * With a zero balance the send screen must give up by itself: it finishes, shows a toast
     * starting with Not enough points, and posts exactly one DisconnectEvent. No VideoPeer is
     * made, so the callee has no chat connection.
     */
    @Test
    public void callWithoutPointsPromptsToCharge() throws Exception {
        CurrentUser me = VideoPeer.signIn(app, "ed", 0);
        User callee = VideoPeer.register("fay", 1);
        // Empties the server-side balance after registration, so the call is refused on points.
        TestServers.api().setBalance(me.uid, 0, 0);

        VideoCallSendActiviy send = start(VideoCallSendActiviy.class, new Intent().putExtra("user_info", callee));

        VideoPeer.await(send::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Not enough points"));
        assertEquals(1, disconnects);
    }

    /**
     * With 20 points, one minute at 20 a minute, the connected call must end on its own no earlier
     * than 60 seconds of looper time after the timer first shows, with the time-over toast.
     */
    @Test
    public void callEndsWhenTheGrantedTimeRunsOut() throws Exception {
        CurrentUser me = VideoPeer.signIn(app, "gus", 0);
        User callee = VideoPeer.register("hal", 1);
        TestServers.api().setBalance(me.uid, 20, 0); // one minute at point_video_per_minute 20
        VideoChatActivity call = inCall(me, callee);

        // SystemClock follows Robolectric's looper clock, which idleFor advances, so the 60000 ms
        // check measures simulated call time rather than wall time.
        long connected = SystemClock.uptimeMillis();
        VideoPeer.await(() -> {
            // Each round moves the clock a full second on top of await's own 50 ms step, so the
            // minute passes in under sixty rounds, well within await's 15 second wall-clock limit.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return call.isFinishing();
        });
        assertTrue(SystemClock.uptimeMillis() - connected >= 60000);
        assertEquals("The call time is over.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Incoming call: the peer requests a room on the API and sends a Video_Request with its id,
     * and the ring screen names the caller. Accepting sends one Video_Accept with that id and
     * starts VideoChatActivity with the caller as the room's from user. The server then lets the
     * caller start the call and shows the callee busy (1) until the call ends, when it drops back
     * to 0.
     */
    @Test
    public void incomingCallRingsAndAcceptJoinsTheCall() throws Exception {
        CurrentUser me = VideoPeer.signIn(app, "ida", 1);
        peer = new VideoPeer(app, "jon", 0);
        ApiClient.VideoChatResult res = (ApiClient.VideoChatResult) VideoPeer.call(cb -> app.apiClient.requestVideoChat(app, peer.user.uid, peer.user.uid, me.uid, cb));
        String roomId = String.valueOf(res.room.relationId);
        peer.send(XmppPacket.PacketType.PacketType_Video, PacketSubType_Video_Request, me, roomId);

        VideoCallRecvActivity ringing = start(VideoCallRecvActivity.class, awaitStarted(VideoCallRecvActivity.class));
        assertEquals("jon is calling you", text(ringing, R.id.txt_nickname));
        tap(ringing.findViewById(R.id.btn_accept));
        tap(ringing.findViewById(R.id.btn_accept)); // a quick second tap accepts nothing more

        assertEquals(roomId, peer.next(PacketSubType_Video_Accept).content);
        Intent accepted = awaitStarted(VideoChatActivity.class);
        Relationship room = (Relationship) accepted.getSerializableExtra("room_info");
        assertEquals(peer.user.uid, room.from.uid);
        // accepted on the server: the caller's call screen can start the call
        assertTrue(VideoPeer.call(cb -> app.apiClient.startVideoChat(app, peer.user.uid, res.room.relationId, cb)) instanceof ApiClient.VideoChatResult);
        // Retried because the busy flag may change on the server after the start call has
        // answered.
        VideoPeer.await(() -> lineBusy(me) == 1);

        // the call runs and the caller hangs up: the callee's line is free again
        VideoChatActivity call = start(VideoChatActivity.class, accepted);
        VideoPeer.room(room, "join", peer.user.uid);
        VideoPeer.await(() -> text(call, R.id.tvCallTime).matches("\\d\\d:\\d\\d"));
        VideoPeer.room(room, "leave", peer.user.uid);
        VideoPeer.await(call::isFinishing);
        VideoPeer.await(() -> lineBusy(me) == 0);
        // null here means the earlier next() took the only Video_Accept, so the double tap sent no
        // second one.
        assertEquals(null, peer.chat.take(PacketSubType_Video_Accept));
    }

    /** A tap as the touch screen gives it: a disabled button takes none. */
    static void tap(View button) {
        // DOWN then UP at the same time and at point (1,1) inside the view; an enabled clickable
        // view posts its click on UP, which the looper idle then runs. Going through
        // dispatchTouchEvent rather than performClick lets a disabled button ignore the tap.
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The peer rings and cancels before the app's user answers; the ring screen finishes and is
     * torn down. inVideoCall is then set by hand and the clock runs past rejectTime: the flag must
     * stay true, so the cancelled ring left no pending timeout behind to clear it.
     */
    @Test
    public void aCallTheCallerCancelsLeavesNoTimeoutBehind() throws Exception {
        CurrentUser me = VideoPeer.signIn(app, "max", 1);
        peer = new VideoPeer(app, "ned", 0);
        // The content "1" is never requested on the API; request and cancel only need to carry the
        // same id.
        peer.send(XmppPacket.PacketType.PacketType_Video, PacketSubType_Video_Request, me, "1");
        VideoCallRecvActivity ringing = start(VideoCallRecvActivity.class, awaitStarted(VideoCallRecvActivity.class));
        peer.send(XmppPacket.PacketType.PacketType_Video, XmppPacket.PacketSubType.PacketSubType_Video_Request_Cancel, me, "1");
        VideoPeer.await(ringing::isFinishing);
        // Removed from screens so tearDown does not destroy it twice; pause, stop and destroy run
        // its teardown now, before the clock is advanced.
        screens.remove(screens.size() - 1).pause().stop().destroy();

        app.xmppClient.inVideoCall = true; // the next call rings
        // Moves the clock one second past rejectTime, long enough for any timeout the ring screen
        // had scheduled to fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(me.rejectTime + 1));
        assertTrue(app.xmppClient.inVideoCall);
    }

    /** The user's busy flag as other users' lists get it (user/getUserStatusList). */
    int lineBusy(User user) {
        // Asks as the peer for this one uid, so the list has a single entry at index 0; it needs
        // peer to be set.
        return ((ApiClient.UserStatusResult) VideoPeer.call(cb -> app.apiClient.getUserStatusList(app, peer.user.uid, String.valueOf(user.uid), cb))).users.get(0).busy;
    }

    /**
     * While ringing, a second Video_Request is answered with a Video_Reject carrying busy, without
     * ending the first ring. Pressing refuse then sends a Video_Reject carrying refuse, finishes
     * the screen and clears inVideoCall.
     */
    @Test
    public void ringingUserAnswersOtherCallsBusyAndRefuseSendsTheReject() throws Exception {
        CurrentUser me = VideoPeer.signIn(app, "kim", 1);
        peer = new VideoPeer(app, "lou", 0);
        peer.send(XmppPacket.PacketType.PacketType_Video, PacketSubType_Video_Request, me, "1");
        VideoCallRecvActivity ringing = start(VideoCallRecvActivity.class, awaitStarted(VideoCallRecvActivity.class));

        peer.send(XmppPacket.PacketType.PacketType_Video, PacketSubType_Video_Request, me, "2");
        assertEquals("busy", peer.next(PacketSubType_Video_Reject).content);

        ringing.findViewById(R.id.btn_refuse).performClick();
        assertEquals("refuse", peer.next(PacketSubType_Video_Reject).content);
        assertTrue(ringing.isFinishing());
        assertFalse(app.xmppClient.inVideoCall);
    }

    /**
     * The app's user calls; the gift icon and its dialog's OK send a Gift packet "5#50" to the
     * peer and take 5 minutes' worth of points, 5 × 20 = 100, from the caller.
     */
    @Test
    public void giftInACallChargesTheSenderAndReachesThePeer() throws Exception {
        CurrentUser me = VideoPeer.signIn(app, "max", 0);
        peer = new VideoPeer(app, "nia", 1);
        TestServers.api().setBalance(me.uid, 1000, 0);
        // me.point is the app's local copy of the balance and is what gets asserted, so it is set
        // to match the server's 1000.
        me.point = 1000;
        VideoChatActivity call = inCall(me, peer.user);

        call.findViewById(R.id.ivGiftIcon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btOk).performClick();

        assertEquals("5#50", peer.next(PacketSubType_Gift).content); // 5 minutes of cash_video 10
        assertEquals(1000 - 5 * 20, me.point);
    }

    /**
     * Roles reversed: the peer calls and the app's user receives. The peer pays for a 5-minute
     * gift through the API and sends the Gift packet with the returned cash, and the app shows a
     * toast and the cash as 50C.
     */
    @Test
    public void giftFromThePeerShowsAndAddsCash() throws Exception {
        CurrentUser me = VideoPeer.signIn(app, "ola", 1);
        peer = new VideoPeer(app, "pat", 0);
        TestServers.api().setBalance(peer.user.uid, 1000, 0);
        VideoChatActivity call = inCall(peer.user, me);
        ApiClient.GiftResult gift = (ApiClient.GiftResult) VideoPeer.call(cb -> app.apiClient.sendGift(app, peer.user.uid, peer.user.uid, me.uid,
                ((Relationship) call.getIntent().getSerializableExtra("room_info")).relationId, 5, cb));

        // Content is minutes#cash, the same format the sending screen produces in the gift-sending
        // test.
        peer.send(XmppPacket.PacketType.PacketType_Gift, PacketSubType_Gift, me, "5#" + gift.giftCash);

        VideoPeer.await(() -> "You received a gift!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("50C", text(call, R.id.tvGiftInfo));
    }

    /**
     * Reporting the peer from the call screen ends the call with a confirmation toast. The server
     * must then hold a report post from this user naming the other as to_uid, whose image_url
     * serves a readable screenshot.
     */
    @Test
    public void reportInACallUploadsTheScreenshotAndReportsThePeer() throws Exception {
        CurrentUser me = VideoPeer.signIn(app, "quin", 0);
        User other = VideoPeer.register("rae", 1);
        VideoChatActivity call = inCall(me, other);

        call.findViewById(R.id.btReportUser).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btOk).performClick();

        VideoPeer.await(call::isFinishing);
        assertEquals("Your report was sent.", ShadowToast.getTextOfLatestToast());
        final Map<String, String> report = new HashMap<>();
        // Other tests may have left report posts, so only the one whose uid is this test's user is
        // kept; the search repeats until it arrives.
        VideoPeer.await(() -> {
            for (Map<String, String> post : TestServers.api().posts("report")) {
                if (post.get("uid").equals(String.valueOf(me.uid))) report.putAll(post);
            }
            return !report.isEmpty();
        });
        assertEquals(String.valueOf(other.uid), report.get("to_uid"));
        // read() returns -1 for an empty body, so >= 0 means at least one byte was served.
        assertTrue(new URL(report.get("image_url")).openStream().read() >= 0); // the uploaded screenshot
    }

    /**
     * Random match: the peer opens a waiting room first, and the search screen sends it a
     * RandomVideo_Request naming that room. After the peer accepts, VideoRandomActivity starts and
     * the search screen closes. A gift costs 100 points, and hanging up after more than a second
     * costs one more minute, giving 1000 − 100 − 20. The screen clears running and leaves the room
     * on the server.
     */
    @Test
    public void randomSearchPairsTwoUsersWhoTalkGiveAGiftAndLeave() throws Exception {
        CurrentUser me = VideoPeer.signIn(app, "sam", 0);
        peer = new VideoPeer(app, "tia", 1);
        TestServers.api().setBalance(me.uid, 1000, 0);
        me.point = 1000;
        // the peer searched first and waits in the room it opened
        ApiClient.VideoChatResult waiting = (ApiClient.VideoChatResult) VideoPeer.call(cb -> app.apiClient.searchRandomRoom(app, peer.user.uid, -1, cb));

        VideoRandomSearchActivity search = start(VideoRandomSearchActivity.class, new Intent().putExtra("fav_sex", 2)); // women
        XmppPacket request = peer.next(PacketSubType_RandomVideo_Request);
        assertEquals(String.valueOf(waiting.room.relationId), request.content);
        peer.send(XmppPacket.PacketType.PacketType_RandomVideo, PacketSubType_RandomVideo_Accept, me, request.content);

        VideoRandomActivity call = start(VideoRandomActivity.class, awaitStarted(VideoRandomActivity.class));
        assertTrue(search.isFinishing());
        // Only the peer joins; the app's side joins from its screen, as in inCall.
        VideoPeer.room(waiting.room, "join", peer.user.uid);
        VideoPeer.await(() -> text(call, R.id.tvCallTime).matches("\\d\\d:\\d\\d"));
        call.findViewById(R.id.ivGiftIcon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btOk).performClick();
        assertEquals("5#50", peer.next(PacketSubType_Gift).content);
        assertEquals(1000 - 5 * 20, me.point);

        Thread.sleep(1100);
        call.findViewById(R.id.btHangUp).performClick();
        VideoPeer.await(call::isFinishing);
        assertEquals(1000 - 5 * 20 - 20, me.point);
        assertFalse(VideoRandomActivity.running);
        VideoPeer.await(() -> VideoPeer.room(waiting.room, "state", 0).getJSONArray("left").length() == 1); // it left the room
    }
}
