/*
 * Turns incoming push data maps into system notifications, stored chat messages and EventBus
 * events, keyed on a numeric "type" field. onMessageReceived logs each message and hands it to
 * handleMessage, which parses the type, checks the current user's notification settings, and then
 * calls showNotification when allowed. For some types it then parses the JSON "data" payload into
 * a User and a ChatMessage, saves both through the application's dbHelper and posts them. All
 * state it shares with the rest of the app sits on the MyApplication instance: currentUser,
 * openChatUid, dbHelper, xmppClient and apiClient.
 */
package com.ixlefen.meeting.fcm;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.blankj.utilcode.util.AppUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.model.Events;
import com.ixlefen.meeting.model.ChatMessage;
import com.ixlefen.meeting.model.User;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.utils.CommonUtils;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Builds an intent to MainActivity carrying the message type as extra "type" and hands it to
     * the application's notification helper, passing the title both as title and as the fourth
     * argument; CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward instead of
     * stacking a new one.
     */
    private void showNotification(String title, String body, int type) {
        MyApplication app = (MyApplication) getApplicationContext();

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("type", type);
        // The request code is always 0 and the flag is ONE_SHOT, so the pending intent can be sent
        // only once; UPDATE_CURRENT gives a pending one this notification's type.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        app.showNotification(app, title, body, title, pendingIntent);
    }

    private void handleMessage(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();

        String strType = data.get("type");
        String title = data.get("title");
        String message = data.get("message");
        String strData = data.get("data");

        int type;
        try {
            // A missing "type" key gives null here, which Integer.valueOf also rejects with
            // NumberFormatException, so any message without a numeric type is dropped before
            // anything is shown or saved.
            type = Integer.valueOf(strType);
        } catch (NumberFormatException ignored) {
            return;
        }

        MyApplication app = (MyApplication) getApplicationContext();

        boolean show = false;
        // Types 1, 3 and 4 follow notifyPush, the rest of 1 to 10 always notify, and 11 uses the
        // foreground or background chat setting; any other type, such as 100, never shows a
        // notification.
        if(type >= 1 && type <= 10) {
            if(type == 1 || type == 3 || type == 4) {
                if(app.currentUser.notifyPush)
                    show = true;

            } else {
                show = true;
            }
        } else if(type == 11) {
            if(AppUtils.isAppForeground()) {
                if(app.currentUser.notifyMessageForeground)
                    show = true;

            } else {
                if(app.currentUser.notifyMessageBackground)
                    show = true;
            }
        }

        if(show)
            showNotification(title, message, type);


        //----- Parsing Data
        if(type == 8 || type == 6 || type == 7 || type == 9 || type == 10 || type == 2) {
            if(strData != null && !strData.isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject(strData);

                    User user = new User();
                    user.updateFromJson(jsonObject.getJSONObject("user_info"));

                    String msg = jsonObject.getString("message");
                    ChatMessage.MessageStatus status = ChatMessage.MessageStatus.MessageStatus_Unread;
                    // The message is stored as read only when its sender's chat is the one open
                    // right now; a sender uid of 0 or less always stays unread.
                    if(user.uid > 0 && user.uid == app.openChatUid)
                        status = ChatMessage.MessageStatus.MessageStatus_Read;

                    ChatMessage chatMessage = new ChatMessage(user, 0, false, msg, CommonUtils.getCurrentTime(), status);

                    app.dbHelper.saveUser(user);
                    // The row id from insertMessage is set before posting, so subscribers receive
                    // the message with its stored id.
                    chatMessage.messageId = app.dbHelper.insertMessage(chatMessage);
                    EventBus.getDefault().post(new Events.MessageEvent(chatMessage));

                    // Type 8 updates the balance only for a logged-in user and a positive
                    // "new_point"; optInt yields 0 when the key is absent, so the update is
                    // skipped. ChargeFragment repaints its point label on the ErrorEvent posted
                    // below.
                    if(type == 8) {
                        int point = jsonObject.optInt("new_point");
                        if(app.currentUser.isLoggedIn() && point > 0) {
                            app.currentUser.point = point;
                            // Update User Info
                            app.currentUser.saveToPreferences(this);
                            // Send Event
                            EventBus.getDefault().post(new Events.ErrorEvent(point));
                        }
                    } else if(type == 6 || type == 7) {
                        // getString throws if "profile_image" is missing, and by then the chat
                        // message has already been saved and posted.
                        app.currentUser.profileImage = jsonObject.getString("profile_image");
                        app.currentUser.saveToPreferences(app);

                        EventBus.getDefault().post(new Events.PingEvent());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Type 100 only restarts the XMPP client for a logged-in user whose client is
        // disconnected; it shows nothing and parses no data.
        if(type == 100) {
            if(app.currentUser.isLoggedIn() && !app.xmppClient.isConnected()) {
                app.xmppClient.start();
            }
        }
    }


    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(MyFirebaseMessagingService.class.getName(), "From: " + remoteMessage.getFrom());
        Log.d(MyFirebaseMessagingService.class.getName(), "Notification Message Body: " + remoteMessage.getData().get("message"));

        handleMessage(remoteMessage);
    }


    @Override
    public void onNewToken(String token) {
        // A null or empty token is ignored, and without READ_PHONE_STATE granted the token is not
        // sent from here at all.
        if(token == null || token.isEmpty()) return;

        if(android.support.v4.app.ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        MyApplication app = (MyApplication) getApplicationContext();
        if(app.currentUser.isLoggedIn()) {
            // Update Token values
            app.apiClient.updateGcmToken(this, CommonUtils.getDeviceId(app), token, null);
        }
    }
}
