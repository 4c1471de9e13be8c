/*
 * Each run builds the launcher activity with Robolectric and then repeats the same steps: idle the
 * main looper until the screen starts another activity, save the screen and any open dialog as a
 * PNG, print its texts, and build the next activity from the started intent. The shot counter and
 * prefix are shared fields, so screens are numbered in the order they appear. The signed-in start
 * first registers an account on the API replacement and stores the sign-in before it calls run. A
 * run stops after eight screens or when a screen starts nothing within its wait.
 */
package com.ixlefen.meeting;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.ixlefen.meeting.activity.SplashActivity;
import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.utils.CommonUtils;
import com.ixlefen.meeting.utils.AuthUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The program's start (README: bash build/start.sh), with Robolectric as the Android host. It starts the
 * API replacement and points the app at it, gives the device an Android id as a device has (TestServers.api), lets Android create MyApplication and launch the launcher
 * activity (on a new device, then on one where a user signed in before), runs the app's course (looper idled, started activities followed), and for each screen
 * saves a PNG under target/screens/ and prints the texts it shows. It is not a test: surefire leaves it
 * out unless asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * The path is relative, so the PNG files land under the working directory that the JVM was
     * started in.
     */
    private final File screens = new File("target/screens");
    /**
     * The prefix is the run's name ("first" or "signed-in") and starts every file name, so the two
     * runs never overwrite each other's files.
     */
    private String prefix;
    private int shot;

    @Test
    public void start() throws Exception {
        TestServers.api();
        run("first");
    }

    /** The start on a device where a user signed in before: the account, the saved sign-in, the granted permissions. */
    @Test
    public void startSignedIn() throws Exception {
        TestServers.api();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // The flag sits in an array so that the anonymous callback can set it while the await
        // lambda reads it.
        final boolean[] registered = new boolean[1];
        app.apiClient.register(app, "email", "mia@mail.test", "cHc=", "", "Mia", "Hello!", 1, 1996,
                CommonUtils.getDeviceId(app), "", true, true, "", "", new ApiClient.ApiCallback() {
                    @Override public void onSuccess(ApiClient.ApiResult result) { registered[0] = true; }
                    // A failed registration throws from inside the callback, and that error comes
                    // out through the looper that await idles.
                    @Override public void onFailure(int code, String message) { throw new AssertionError(message); }
                });
        // Registration only completes once its reply has been handled on the main looper, so the
        // flow waits here before the saved sign-in is written.
        TestServers.await(() -> registered[0]);
        // These entries go into the "login" preferences before the app starts, so the run begins
        // with a remembered, agreed sign-in. The password is stored in the form
        // AuthUtils.encryptPassword produces.
        SPUtils login = SPUtils.getInstance("login");
        login.put("email", "mia@mail.test");
        login.put("password", AuthUtils.encryptPassword("pw"));
        login.put("remember", true);
        login.put("agreed", true);
        // With these permissions already granted, no permission prompt stands between the screens
        // of this run.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        run("signed-in");
    }

    private void run(String start) throws Exception {
        screens.mkdirs();
        // Resetting the counter makes each run's files start at 01.
        shot = 0;
        prefix = start;
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // There are at most eight screens, and activity never becomes null here, so in practice
        // only the step limit or a null intent ends the loop.
        for (int step = 0; step < 8 && activity != null; step++) {
            Intent next = runUntilNextScreen(activity);
            show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
            // The latest dialog can belong to an earlier screen, so only a dialog that is still
            // showing is saved with this screen.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                show(activity.getClass().getSimpleName() + "-dialog", dialog.getWindow().getDecorView());
            }
            if (next == null) {
                break;
            }
            // The intent is passed to the builder so that its extras reach the new activity. The
            // class has to be loadable by name and has to extend Activity.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
    }

    /** Runs the main looper, in real and in looper time, until the screen starts another (at most 10 s). */
    private Intent runUntilNextScreen(Activity activity) throws InterruptedException {
        // Each of the 200 rounds moves looper time on by 100 ms and then sleeps 50 ms of real
        // time, so work on other threads (HTTP replies) can post back. That is 20 s of looper time
        // and at least 10 s of real time before null is returned.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                // An activity started from the application context is recorded on the
                // application's shadow and not on the activity's, so both are checked.
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            // Only an intent with a component can be followed, because run builds the next
            // activity from the component's class name.
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private void show(String name, View root) throws Exception {
        // A window that was never laid out has zero width, and Bitmap.createBitmap rejects a zero
        // size, so such a window is measured and laid out at 480×800.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, the third screen of the first run, a MainActivity, is saved as
        // first-03-MainActivity.png.
        File file = new File(screens, String.format("%s-%02d-%s.png", prefix, ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("screen " + name + " (" + file + "):" + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A view that is GONE or INVISIBLE is skipped together with all of its children, so hidden
        // texts are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
