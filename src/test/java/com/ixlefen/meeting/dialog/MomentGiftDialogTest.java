/*
 * Robolectric tests of the gift dialog opened from a moment's view. Each test registers an author,
 * posts a moment, signs in a viewer with a given balance and taps Gift on the first row. One test
 * checks that the chosen points leave the viewer locally and on the server and reach the author as
 * cash. The other checks that a balance below the preset choice is refused before any request is
 * made.
 */
package com.ixlefen.meeting.dialog;

import static com.ixlefen.meeting.MomentTestUsers.app;
import static com.ixlefen.meeting.MomentTestUsers.call;
import static com.ixlefen.meeting.MomentTestUsers.fetchMoment;
import static com.ixlefen.meeting.MomentTestUsers.postMoment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ad.jleaveon.v01.R;

import android.content.Intent;
import android.widget.ListView;

import com.ixlefen.meeting.MomentTestUsers;
import com.ixlefen.meeting.TestServers;
import com.ixlefen.meeting.activity.MomentViewActivity;
import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.model.CurrentUser;
import com.ixlefen.meeting.model.Moment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MomentGiftDialogTest {

    /** Opens the author's moment as viewer and taps Gift on it. */
    private static MomentGiftDialog openGift(CurrentUser viewer, Moment moment) {
        // The moment is fetched as the viewer, so the extra holds what that viewer would receive.
        Intent intent = new Intent(app(), MomentViewActivity.class).putExtra("moment_info", fetchMoment(viewer, moment.id));
        MomentViewActivity activity = Robolectric.buildActivity(MomentViewActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lvCommentList);
        // Row 0 is built directly through the adapter, and its Gift button is tapped.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btGift).performClick();
        return (MomentGiftDialog) ShadowDialog.getLatestDialog();
    }

    private static int serverPoints(CurrentUser user) {
        // Reads the user's point balance from the server through getMyInfo, with call waiting for
        // the callback.
        return ((ApiClient.RoomResult) call(cb -> app().apiClient.getMyInfo(app(), user.uid, "device", cb))).user.point;
    }

    @Test
    public void chosenPointsGoToTheMomentsAuthor() {
        CurrentUser author = MomentTestUsers.register("Painter", 100);
        Moment moment = postMoment(author, 0, "Painting", "");
        CurrentUser me = MomentTestUsers.signIn("Fan", 1000);
        MomentGiftDialog dialog = openGift(me, moment);
        dialog.findViewById(R.id.bt500p).performClick();
        dialog.findViewById(R.id.btSend).performClick();
        // Sending is asynchronous, so the test waits for the toast ending in the sent-gift text
        // before checking the exact "500" prefix.
        TestServers.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(app().getString(R.string.moment_sent_gift_point)));
        assertEquals("500" + app().getString(R.string.moment_sent_gift_point), ShadowToast.getTextOfLatestToast());
        // 1000 minus the 500 gift leaves 500, both in the app and on the server.
        assertEquals(500, app().currentUser.point);
        assertEquals(500, serverPoints(me));
        // The author's cash on the server reads 500 after the gift.
        assertEquals(500, ((ApiClient.RoomResult) call(cb -> app().apiClient.getMyInfo(app(), author.uid, "device", cb))).user.cash);
    }

    @Test
    public void shortPointsAreRefusedWithoutARequest() {
        CurrentUser author = MomentTestUsers.register("Singer", 100);
        Moment moment = postMoment(author, 0, "Song", "");
        CurrentUser me = MomentTestUsers.signIn("Listener", 250);
        MomentGiftDialog dialog = openGift(me, moment);
        // 300 points is the preset choice
        dialog.findViewById(R.id.btSend).performClick();
        // With 250 points, below the preset 300, the refusal toast appears at once.
        assertEquals(app().getString(R.string.moment_unenough_point_for_gift), ShadowToast.getTextOfLatestToast());
        assertTrue(!dialog.isShowing());
        // The server balance stays at 250, so nothing was charged.
        assertEquals(250, serverPoints(me));
    }
}
