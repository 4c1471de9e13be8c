/*
 * Stand-in for the AppRTC call activity the app's call screens extend (a customised copy of the
 * AppRTC demo's CallActivity on org.webrtc: camera capture, a peer connection through the room
 * server and the video renderers). Native WebRTC can't be had here, so this class keeps only the
 * call around the video: it shows the call screen (layout activity_video_chat, with the views the
 * subclasses look up) and joins the room named by {@link #setRoomUrl} on the room server
 * (POST room_base/join/room_name?client=id; the API replacement serves one), then polls its state
 * (state/room_name, answering {"members": [...], "left": [...]}). It tells the subclass the call is
 * connected ({@link #onIceConnected}) once the other side is in the room too, and ends the call as
 * a hang-up does ({@link #disconnect}) when the other side has left it; disconnecting leaves the
 * room. A room server that can't be reached ends the call with a network error, as AppRTC's
 * channel errors do. It also runs the call clock and the time limit, the gift panel and its
 * animations, the report button with its screenshot. No video is shown.
 */
package org.appspot.apprtc;

import ad.jleaveon.v01.R;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Random;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoChatActivity extends Activity {
    private static final String TAG = "VideoChatActivity";

    /** When the call connected, in ms since the epoch; 0 until then. */
    protected long startTime = 0;

    /** The gift panel (hidden until a subclass shows it), its count text and its send icon. */
    protected View llGift;
    protected TextView tvGiftInfo;
    protected ImageView ivGiftIcon;

    private TextView tvCallTime;
    private ImageView ivGiftAni;

    private String roomBase;
    private String roomName;
    /** This side's id in the room: random, as AppRTC's room server hands out. */
    private final String clientId = String.valueOf(10000000 + new Random().nextInt(90000000));
    private Thread roomThread;
    private boolean connected = false;
    private volatile boolean disconnected = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Once a second: shows the call time. */
    private final Runnable clockTick = new Runnable() {
        @Override
        public void run() {
            if (!connected) return;
            long elapsed = (System.currentTimeMillis() - startTime) / 1000;
            tvCallTime.setText(String.format(Locale.US, "%02d:%02d", elapsed / 60, elapsed % 60));
            handler.postDelayed(this, 1000);
        }
    };

    /** The granted call time has run out: the call ends. */
    private final Runnable timeOver = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(VideoChatActivity.this, R.string.video_chat_time_over, Toast.LENGTH_LONG).show();
            disconnect();
        }
    };

    /** The room to join: the room server's base address and the room's name. Call before onCreate. */
    protected void setRoomUrl(String roomBase, String roomName) {
        this.roomBase = roomBase;
        this.roomName = roomName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only these two flags; AppRTC's demo CallActivity also adds FLAG_SHOW_WHEN_LOCKED and
        // FLAG_TURN_SCREEN_ON, so its call screen shows over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_chat);

        llGift = findViewById(R.id.llGift);
        tvGiftInfo = (TextView) findViewById(R.id.tvGiftInfo);
        ivGiftIcon = (ImageView) findViewById(R.id.ivGiftIcon);
        tvCallTime = (TextView) findViewById(R.id.tvCallTime);
        ivGiftAni = (ImageView) findViewById(R.id.ivGiftAni);

        llGift.setVisibility(View.GONE);
        ivGiftIcon.setVisibility(View.GONE);
        ivGiftAni.setVisibility(View.GONE);
        tvCallTime.setText(R.string.video_chat_connecting);

        findViewById(R.id.btHangUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disconnect();
            }
        });
        findViewById(R.id.btReportUser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportUser();
            }
        });

        joinRoom();
    }

    /**
     * Joins the room and watches it on a background thread, every 500 ms until the call is
     * disconnected, then leaves it. What it sees is handed to the main thread: the other side in
     * the room connects the call, the other side gone ends it, no room server ends it with an error.
     */
    private void joinRoom() {
        Log.i(TAG, "joining room " + roomName + " at " + roomBase);
        roomThread = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject state = roomCall("join");
                if (state == null) {
                    onRoom(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(VideoChatActivity.this, R.string.msg_network_error, Toast.LENGTH_LONG).show();
                            disconnect();
                        }
                    });
                    return;
                }
                boolean peerIn = false;
                while (!disconnected) {
                    if (!peerIn && hasPeer(state.optJSONArray("members"))) {
                        peerIn = true;
                        onRoom(new Runnable() {
                            @Override
                            public void run() {
                                onIceConnected();
                            }
                        });
                    }
                    if (hasPeer(state.optJSONArray("left"))) {
                        Log.i(TAG, "the peer left room " + roomName);
                        onRoom(new Runnable() {
                            @Override
                            public void run() {
                                disconnect();
                            }
                        });
                        break;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        break;
                    }
                    JSONObject next = roomCall("state");
                    if (next != null) state = next;
                }
                Thread.interrupted();
                roomCall("leave");
            }
        }, "room-" + roomName);
        roomThread.setDaemon(true);
        roomThread.start();
    }

    /** Runs what the room showed on the main thread, unless the call has ended meanwhile. */
    private void onRoom(final Runnable action) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disconnected && !isFinishing()) action.run();
            }
        });
    }

    /** Whether the list holds a client other than this side. */
    private boolean hasPeer(JSONArray clients) {
        for (int i = 0; clients != null && i < clients.length(); i++) {
            if (!clientId.equals(clients.optString(i))) return true;
        }
        return false;
    }

    /** POSTs room_base/action/room_name?client=id: the room's state, or null when that fails. */
    private JSONObject roomCall(String action) {
        HttpURLConnection http = null;
        try {
            http = (HttpURLConnection) new URL(roomBase + "/" + action + "/" + URLEncoder.encode(roomName, "UTF-8")
                    + "?client=" + clientId).openConnection();
            http.setRequestMethod("POST");
            http.setConnectTimeout(5000);
            http.setReadTimeout(5000);
            if (http.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            Scanner body = new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A");
            return new JSONObject(body.hasNext() ? body.next() : "");
        } catch (IOException | JSONException e) {
            Log.w(TAG, "room " + action + " failed: " + e);
            return null;
        } finally {
            if (http != null) http.disconnect();
        }
    }

    /** The call is connected: the call time starts counting. Subclasses call super first. */
    public void onIceConnected() {
        if (connected) return;
        connected = true;
        startTime = System.currentTimeMillis();
        handler.removeCallbacks(clockTick);
        handler.post(clockTick);
    }

    /** Limits the call to the given number of seconds from now; 0 or less means no limit. */
    protected void startVideoTimer(int seconds) {
        handler.removeCallbacks(timeOver);
        if (seconds > 0) handler.postDelayed(timeOver, seconds * 1000L);
    }

    /** Lifts the time limit; the call time keeps counting. */
    protected void stopVideoTimer() {
        handler.removeCallbacks(timeOver);
    }

    /**
     * Leaves the call: the clock stops and the room is left. Runs once per call however often it
     * is called (hang-up, back, time over, the peer gone, leaving the screen); subclasses report the end and close
     * the screen.
     */
    protected void disconnect() {
        if (disconnected) return;
        disconnected = true;
        connected = false;
        handler.removeCallbacks(clockTick);
        handler.removeCallbacks(timeOver);
        // Unlike the AppRTC demo's CallActivity.disconnect, which ends by finishing the activity,
        // nothing here closes the screen.
        if (roomThread != null) roomThread.interrupt(); // it leaves the room
    }

    /** The report button. The base has nothing to add; subclasses take the screenshot and report. */
    public void reportUser() {
    }

    /** Shows how many gifts can still be sent; the base knows no points, so it shows nothing. */
    protected void setGiftMaxCount(TextView view) {
        view.setText("");
    }

    /** Saves what the call screen shows as a JPEG at filePath; false when that fails. */
    protected boolean takeScreenShot(String filePath) {
        View root = getWindow().getDecorView().getRootView();
        if (root.getWidth() <= 0 || root.getHeight() <= 0) return false;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.w(TAG, "screenshot failed", e);
            return false;
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** A gift came in: the gift drops in from above, then fades. */
    protected void showGiftReceivedAni() {
        showGiftAni(-ivGiftAni.getResources().getDisplayMetrics().density * 150);
    }

    /** A gift went out: the gift rises from below, then fades. */
    protected void showGiftSentAni() {
        showGiftAni(ivGiftAni.getResources().getDisplayMetrics().density * 150);
    }

    private void showGiftAni(float fromY) {
        ivGiftAni.animate().cancel();
        ivGiftAni.setVisibility(View.VISIBLE);
        ivGiftAni.setAlpha(0f);
        ivGiftAni.setTranslationY(fromY);
        ivGiftAni.animate().alpha(1f).translationY(0f).setDuration(800).withEndAction(new Runnable() {
            @Override
            public void run() {
                ivGiftAni.animate().alpha(0f).setStartDelay(700).setDuration(500).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        ivGiftAni.setVisibility(View.GONE);
                        ivGiftAni.animate().setStartDelay(0);
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back hangs up; once hung up (the end still being reported), it closes the screen.
        if (disconnected) {
            super.onBackPressed();
        } else {
            disconnect();
        }
    }

    @Override
    protected void onDestroy() {
        // A call closed any other way is still left, and reported once.
        disconnect();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
