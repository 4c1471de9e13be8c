/*
 * Ann is logged into the app while Bo and Carl are chat peers on the test servers. Their messages
 * put them in Ann's message list, and each row's status text is read off a laid-out list. A server
 * call then marks Bo busy and another logs Carl out. Bo's next message is what the test waits on
 * until the rows show Busy and Offline.
 */
package com.ixlefen.meeting.fragment;

import static org.junit.Assert.assertEquals;

import ad.jleaveon.v01.R;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.TestServers;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.api.ApiClient;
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

/** The home screen's messages tab: each peer's online and busy state comes from user/getUserStatusList. */
@RunWith(RobolectricTestRunner.class)
public class MessageListFragmentTest {
    private MyApplication app;
    private CurrentUser ann;
    private ChatPeer bo;
    private ChatPeer carl;

    @Before
    public void setUp() throws Exception {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        ann = ChatPeer.logInApp(app, "Ann");
        bo = ChatPeer.connect(app, "Bo");
        carl = ChatPeer.connect(app, "Carl");
    }

    @After
    public void tearDown() {
        // Both peers hold connections that stay open until they are closed here after each test.
        bo.close();
        carl.close();
    }

    private String status(RecyclerView rv, String nickname) {
        // Measuring and laying out at 1000 by 2000 makes the list attach its rows as children.
        // Only rows inside that area are searched, and null means no attached row has that
        // nickname.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (nickname.equals(((TextView) row.findViewById(R.id.tvNickname)).getText().toString())) {
                return ((TextView) row.findViewById(R.id.tvStatus)).getText().toString();
            }
        }
        return null;
    }

    /**
     * The one-element array lets the callback flip a flag that the test's wait lambda can read. A
     * failure answer is turned into an assertion error.
     */
    private ApiClient.ApiCallback doneWhenAnswered(final boolean[] done) {
        return new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(ApiClient.ApiResult result) {
                done[0] = true;
            }

            @Override
            public void onFailure(int code, String message) {
                throw new AssertionError(message);
            }
        };
    }

    @Test
    public void rowsShowOnlineBusyAndOfflinePeers() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("type", 1)).setup().get();
        RecyclerView rv = (RecyclerView) main.findViewById(R.id.rvMsgList);
        bo.send(ann, PacketType.PacketType_Message, PacketSubType.PacketSubType_Message_Text, "hi");
        carl.send(ann, PacketType.PacketType_Message, PacketSubType.PacketSubType_Message_Text, "hey");
        TestServers.await(() -> "Online".equals(status(rv, "Bo")) && "Online".equals(status(rv, "Carl")));

        boolean[] busy = {false}, out = {false};
        app.apiClient.setLineBusy(app, bo.user.uid, 1, doneWhenAnswered(busy));
        app.apiClient.logout(app, carl.user.uid, "device", true, doneWhenAnswered(out));
        // Both server changes must be answered before Bo writes again, or the statuses read
        // afterwards could predate them.
        TestServers.await(() -> busy[0] && out[0]);
        bo.send(ann, PacketType.PacketType_Message, PacketSubType.PacketSubType_Message_Text, "in a call");
        TestServers.await(() -> "Busy".equals(status(rv, "Bo")));
        // Carl's status is checked only after Bo's row shows Busy, by which time Carl's logout has
        // been answered as well.
        assertEquals("Offline", status(rv, "Carl"));
    }
}
