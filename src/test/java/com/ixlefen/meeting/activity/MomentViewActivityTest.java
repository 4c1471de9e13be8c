package com.ixlefen.meeting.activity;

import static com.ixlefen.meeting.MomentTestUsers.app;
import static com.ixlefen.meeting.MomentTestUsers.call;
import static com.ixlefen.meeting.MomentTestUsers.fetchMoment;
import static com.ixlefen.meeting.MomentTestUsers.postMoment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.jleaveon.v01.R;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlefen.meeting.MomentTestUsers;
import com.ixlefen.meeting.TestServers;
import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.dialog.NoteDialog;
import com.ixlefen.meeting.model.CallRecord;
import com.ixlefen.meeting.model.CurrentUser;
import com.ixlefen.meeting.model.Moment;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MomentViewActivityTest {
    private CurrentUser author;
    private CurrentUser me;

    @Before
    public void setUp() {
        author = MomentTestUsers.register("Author", 1000);
        me = MomentTestUsers.signIn("Viewer", 1000);
    }

    /** Opens the moment as the feed does: the item from moment/getItem in "moment_info". */
    private MomentViewActivity open(Moment moment) {
        Intent intent = new Intent(app(), MomentViewActivity.class).putExtra("moment_info", fetchMoment(me, moment.id));
        return Robolectric.buildActivity(MomentViewActivity.class, intent).setup().get();
    }

    private static ListView list(MomentViewActivity activity) {
        return activity.findViewById(R.id.lvCommentList);
    }

    /** Row 0 is the moment, the comments follow. */
    private static View row(MomentViewActivity activity, int position) {
        return list(activity).getAdapter().getView(position, null, list(activity));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btOk).performClick();
    }

    private static void awaitToast(int stringId) {
        TestServers.await(() -> app().getString(stringId).equals(ShadowToast.getTextOfLatestToast()));
    }

    private List<CallRecord> serverComments(Moment moment) {
        return ((ApiClient.MomentCommentListResult) call(cb -> app().apiClient.getMomentCommentList(app(), me.uid, moment.id, 0, 100, cb))).comments;
    }

    @Test
    public void commentsArePostedAnsweredAndDeleted() {
        Moment moment = postMoment(author, 1, "Morning walk", "");
        call(cb -> app().apiClient.postMomentComment(app(), author.uid, moment.id, "Join me!", 0, cb));
        MomentViewActivity activity = open(moment);
        TestServers.await(() -> list(activity).getAdapter().getCount() == 2);
        assertEquals("Morning walk", text(row(activity, 0), R.id.tvTitle));
        assertEquals("Join me!", text(row(activity, 1), R.id.tvComment));

        // an empty comment is refused before any request
        activity.findViewById(R.id.btSend).performClick();
        assertEquals(app().getString(R.string.moment_empty_comment), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.etComment)).setText("Nice route");
        activity.findViewById(R.id.btSend).performClick();
        TestServers.await(() -> list(activity).getAdapter().getCount() == 3);
        assertEquals("Nice route", text(row(activity, 1), R.id.tvComment));
        assertEquals(2, serverComments(moment).size());

        // the author's comment is answered with a note to its author; only one's own can be deleted
        assertEquals(View.GONE, row(activity, 2).findViewById(R.id.btDelete).getVisibility());
        row(activity, 2).findViewById(R.id.btReply).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoteDialog);
        row(activity, 1).findViewById(R.id.btDelete).performClick();
        confirm();
        TestServers.await(() -> list(activity).getAdapter().getCount() == 2);
        List<CallRecord> left = serverComments(moment);
        assertEquals(1, left.size());
        assertEquals("Join me!", left.get(0).startTime);
    }

    @Test
    public void likeUnlikeAndReportReachTheServer() {
        Moment moment = postMoment(author, 1, "Sunset", "");
        MomentViewActivity activity = open(moment);
        row(activity, 0).findViewById(R.id.btLike).performClick();
        confirm();
        awaitToast(R.string.moment_like_completed);
        assertEquals(1, fetchMoment(me, moment.id).likeCount);
        assertTrue(fetchMoment(me, moment.id).liked);

        View like = row(activity, 0).findViewById(R.id.btLike);
        assertEquals(app().getString(R.string.moment_unlike), ((TextView) like).getText().toString());
        like.performClick();
        confirm();
        awaitToast(R.string.moment_like_cancel_completed);
        assertFalse(fetchMoment(me, moment.id).liked);
        assertEquals(0, fetchMoment(me, moment.id).likeCount);

        row(activity, 0).findViewById(R.id.btReport).performClick();
        confirm();
        awaitToast(R.string.moment_report_completed);
        assertEquals(1, fetchMoment(me, moment.id).reportCount);
    }

    @Test
    public void ownMomentIsEditedOrDeleted() {
        Moment moment = postMoment(me, 2, "My trip", "");
        MomentViewActivity activity = open(moment);
        View header = row(activity, 0);
        assertEquals(View.GONE, header.findViewById(R.id.btReport).getVisibility());
        header.findViewById(R.id.btEdit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateMomentActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(moment.id, ((Moment) edit.getSerializableExtra("moment_info")).id);
        assertTrue(activity.isFinishing());

        MomentViewActivity again = open(moment);
        row(again, 0).findViewById(R.id.btDelete).performClick();
        confirm();
        TestServers.await(again::isFinishing);
        for (Moment m : ((ApiClient.MomentListResult) call(cb -> app().apiClient.getMomentList(app(), me.uid, 2, 0, 1,
                String.valueOf(me.uid), 0, 100, cb))).moments) {
            assertFalse(m.id == moment.id);
        }
    }
}
