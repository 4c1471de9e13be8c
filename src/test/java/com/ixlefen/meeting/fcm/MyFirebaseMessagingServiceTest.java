/*
 * Robolectric tests of the push messaging service, fed the same intents Firebase would deliver.
 * Each delivery first resolves the service through the manifest's messaging-event filter and
 * asserts it is MyFirebaseMessagingService, then creates and starts it. Before each test, logIn
 * starts the API server, grants phone-state permission and logs a user in. The tests cover token
 * registration with the server, notifications and stored messages, point updates, the notification
 * switch, and chat reconnection.
 */
package com.ixlefen.meeting.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.PointsTestUser;
import com.ixlefen.meeting.TestServers;
import com.ixlefen.meeting.model.CurrentUser;
import com.ixlefen.meeting.model.User;

import backend.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages reach the service declared in the manifest, as Firebase delivers them on a device. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    /**
     * Sender JSON for uid 7, embedded in the pushes' data field.
     */
    private static final String ANN = "{\"uid\":7,\"user_profile_image\":\"\",\"user_nickname\":\"Ann\",\"user_birth\":1995,"
            + "\"user_sex\":1,\"user_motto\":\"\",\"user_flag\":\"\",\"user_country\":\"\",\"user_latitude\":0,"
            + "\"user_longitude\":0,\"user_busy\":0,\"user_online\":\"Y\"}";
    private MyApplication app;
    private ApiServer api;
    private NotificationManager notifications;

    @Before
    public void logIn() {
        api = TestServers.api();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        PointsTestUser.logIn(0);
    }

    /** Starts the app's messaging service the way Firebase does: found by its manifest intent filter. */
    private void deliver(Intent event) throws Exception {
        ResolveInfo info = app.getPackageManager().resolveService(
                new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(app.getPackageName()), 0);
        assertEquals(MyFirebaseMessagingService.class.getName(), info.serviceInfo.name);
        // The service is created and then sent one start command with flags 0 and start id 1.
        Robolectric.buildService(MyFirebaseMessagingService.class, event).create().startCommand(0, 1);
    }

    private void push(String type, String title, String data) throws Exception {
        // The extras carry the payload keys the service reads, with the message set to the title
        // plus " body".
        deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("from", "server")
                .putExtra("type", type).putExtra("title", title).putExtra("message", title + " body").putExtra("data", data));
    }

    @Test
    public void newTokenIsRegisteredForTheLoggedInUser() throws Exception {
        String token = FirebaseInstanceId.getInstance().getToken();
        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", token));
        // Registration reaches the server asynchronously, so the test waits until the server holds
        // the token for the current uid.
        TestServers.await(() -> token.equals(api.pushToken(app.currentUser.uid)));
    }

    @Test
    public void messageIsShownAndStoredAndPointsFollowType8() throws Exception {
        // A type "2" push shows notification 1 and stores its message under uid 7.
        push("2", "A gift", "{\"user_info\":" + ANN + ",\"message\":\"for you\"}");
        Notification shown = shadowOf(notifications).getNotification(1);
        assertEquals("A gift", shadowOf(shown).getContentTitle());
        User ann = new User();
        // Only the uid is needed to look up the stored messages.
        ann.uid = 7;
        assertEquals("for you", app.dbHelper.getMessagesByUser(ann).get(0).body);

        // Type "8" carries new_point, which must update both the in-memory user and the saved
        // user.
        push("8", "Points", "{\"user_info\":" + ANN + ",\"message\":\"points\",\"new_point\":777}");
        assertEquals(777, app.currentUser.point);
        assertEquals(777, CurrentUser.loadFromPreferences(app).point);
    }

    @Test
    public void messageTypesFollowTheirNotificationSwitch() throws Exception {
        // With the switch off, neither type "1" nor type "12" posts any notification. Once it is
        // back on, type "1" shows as notification 1.
        app.currentUser.notifyPush = false;
        push("1", "Muted", null);
        push("12", "Unknown type", null);
        assertEquals(0, shadowOf(notifications).size());
        app.currentUser.notifyPush = true;
        push("1", "Event", null);
        assertEquals("Event", shadowOf(shadowOf(notifications).getNotification(1)).getContentTitle());
    }

    @Test
    public void type100ReconnectsTheChat() throws Exception {
        // The test waits up to 15000 for the server's chat accounts, then checks that a type "100"
        // push brings the chat client back to connected.
        assertTrue(api.awaitXmppAccounts(15000));
        push("100", null, null);
        TestServers.await(() -> app.xmppClient.isConnected());
    }
}
