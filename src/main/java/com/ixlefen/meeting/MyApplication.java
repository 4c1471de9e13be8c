/*
 * Application subclass that builds the app-wide objects at process start: the API client, the
 * signed-in user loaded from preferences, an XMPP endpoint and a database helper, all kept in
 * public fields for other code to reach. onCreate also registers lifecycle callbacks, creates the
 * two notification channels, sets up the icon font and image loader, and subscribes to a Firebase
 * messaging topic. The two notification methods read the user's sound and vibration settings and
 * post to a channel created earlier, so createNotificationChannels must have run and currentUser
 * must be non-null before either is called.
 */
package com.ixlefen.meeting;

import ad.jleaveon.v01.R;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.v4.app.NotificationCompat;

import com.blankj.utilcode.util.Utils;
import com.google.firebase.messaging.FirebaseMessaging;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.ixlefen.meeting.model.CurrentUser;
import com.ixlefen.meeting.model.User;
import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.database.IxleFenDbHelper;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.lifecycle.AppLifecycleCallbacks;
import com.ixlefen.meeting.xmpp.XmppEndPoint;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class MyApplication extends Application {
    /**
     * These fields are set in onCreate and are null until then; other components read them
     * directly.
     */
    public ApiClient apiClient = null;
    public CurrentUser currentUser = null;
    public IxleFenDbHelper dbHelper = null;
    public XmppEndPoint xmppClient = null;
    public int openChatUid = 0;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed before any class from a secondary dex file is loaded, which
        // is why it sits here, earlier than onCreate.
        MultiDex.install(this);
    }

    public static long lastCallCancelTime;
    public static void initIconify() {
        // Registers the FontAwesome icon set with Iconify so its icon glyphs can be resolved.
        Iconify
                .with(new FontAwesomeModule())
                ;
    }

    public static void initImageLoader(Context context) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
        // The memory cache is capped at 2 * 1024 * 1024 = 2,097,152 bytes and the disk cache at 50
        // * 1024 * 1024 = 52,428,800 bytes. Loader threads run at NORM_PRIORITY - 2 = 3, LIFO
        // serves the most recently requested image first, and only one decoded size per image is
        // kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .defaultDisplayImageOptions(options)
                .build();

        // init must come before any ImageLoader display call; onCreate calls this once per
        // process.
        ImageLoader.getInstance().init(config);
    }

    private int getNotificationIcon() {
        // From API 21 small icons are drawn as a silhouette, so those versions get the white icon
        // and older ones the launcher mipmap.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_launcher_white : R.mipmap.ic_launcher;
    }

    public void showNotification(Context context, String title, String content, String subText, PendingIntent pi) {
        // Builds the defaults bitmask from the user's settings: sound on and vibration off gives
        // DEFAULT_SOUND alone, and both off gives 0, so no default sound or vibration is
        // requested.
        int defaults = (currentUser.sound ? Notification.DEFAULT_SOUND : 0);
        defaults |= (currentUser.vibration ? Notification.DEFAULT_VIBRATE : 0);

        // On API 26 and up this id must match a channel created in createNotificationChannels.
        String channelId = getString(R.string.notification_channel_id_general);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(getNotificationIcon())
                        .setContentTitle(title)
                        .setContentText(content)
                        .setSubText(subText)
                        .setAutoCancel(true)
                        .setDefaults(defaults)
                        .setContentIntent(pi);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = mBuilder.build();
        // Id 1 is also used by showXmppNotification, so a new notification from either method
        // replaces the one currently shown.
        mNotificationManager.notify(1, notification);
    }

    public void showXmppNotification(User user, String message) {
        int defaults = (currentUser.sound ? Notification.DEFAULT_SOUND : 0);
        defaults |= (currentUser.vibration ? Notification.DEFAULT_VIBRATE : 0);

        // SINGLE_TOP reuses MainActivity when it is already on top. FLAG_ONE_SHOT lets the
        // PendingIntent fire only once, and request code 0 gives every call the same PendingIntent
        // identity.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.notification_channel_id_xmpp);
        // The title is "nickname (sex age)" from User.getNicknameSexAge.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(getNotificationIcon())
                        .setContentTitle(user.getNicknameSexAge(this))
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setDefaults(defaults)
                        .setContentIntent(pi);


        NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = mBuilder.build();
        mNotificationManager.notify(1, notification);
    }

    public void createNotificationChannels() {
        // NotificationChannel exists only from API 26, hence the version guard around channel
        // creation.
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.notification_channel_name_xmpp);
            String description = getString(R.string.notification_channel_desc_xmpp);
            String channelId = getString(R.string.notification_channel_id_xmpp);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Creating a channel whose id already exists updates its name and description but
            // keeps the importance the user may have changed.
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            mChannel.setDescription(description);
            notificationManager.createNotificationChannel(mChannel);

            name = getString(R.string.notification_channel_name_general);
            description = getString(R.string.notification_channel_desc_general);
            channelId = getString(R.string.notification_channel_id_general);
            importance = NotificationManager.IMPORTANCE_DEFAULT;
            mChannel = new NotificationChannel(channelId, name, importance);
            mChannel.setDescription(description);
            notificationManager.createNotificationChannel(mChannel);
        }
        // Runs on every version and clears any notifications this app left showing.
        notificationManager.cancelAll();
    }

    @Override
    public void onCreate() {
        // currentUser is loaded before the channels are created, and both must exist before any
        // notification method runs; Utils.init hands the utility library this application.
        super.onCreate();

        registerActivityLifecycleCallbacks(new AppLifecycleCallbacks());

        apiClient = new ApiClient();
        currentUser = CurrentUser.loadFromPreferences(this);

        // Port 5222 is the standard XMPP client port.
        xmppClient = new XmppEndPoint(this, "chat.example", 5222);
        dbHelper = new IxleFenDbHelper(this);

        createNotificationChannels();
        initIconify();
        initImageLoader(getApplicationContext());
        Utils.init(this);

        // The subscription completes asynchronously through Firebase; the returned task is not
        // awaited here.
        FirebaseMessaging.getInstance().subscribeToTopic("server_message");
    }
}
