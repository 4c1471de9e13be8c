/*
 * Drives SupportActivity in Robolectric for a logged-in test user. First it presses send with
 * nothing entered, which must only show the empty-content toast and keep the screen open. Then it
 * picks a real PNG through the gallery button, types a message, chooses a category and sends
 * again. That send must finish the activity, show the completion toast and leave a "support" post
 * on the TestServers API whose desc, category and image_url match what was entered.
 */
package com.ixlefen.meeting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.jleaveon.v01.R;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixlefen.meeting.PointsTestUser;
import com.ixlefen.meeting.TestServers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {

    @Test
    public void messageWithAPickedImageIsSentAndAnEmptyOneRefused() throws Exception {
        // Logs in before the activity is built, so the screen starts with a current user.
        PointsTestUser.logIn(0);
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_send);
        assertEquals(activity.getString(R.string.support_empty_content), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // An 8x8 ARGB bitmap compressed as PNG gives a real image file for the picked Uri to point
        // at; try-with-resources closes the stream, so the file is complete before the pick.
        File picture = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.btFromGallery).performClick();
        // The gallery button starts an activity for result; its intent is answered with RESULT_OK
        // and a file Uri, as a picker app would answer it.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ((EditText) activity.findViewById(R.id.etMsg)).setText("The gift did not arrive.");
        Spinner category = activity.findViewById(R.id.spSupportType);
        category.setSelection(1);
        shadowOf(activity).clickMenuItem(R.id.action_send);
        // Sending finishes the activity from background work, so the test waits for isFinishing
        // and then drains the main looper so the completion toast is posted before it is read.
        TestServers.await(activity::isFinishing);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.support_sending_completed), ShadowToast.getTextOfLatestToast());
        // The last recorded support post is the one this send made; the list may also hold posts
        // from earlier tests.
        Map<String, String> sent = TestServers.api().posts("support").get(TestServers.api().posts("support").size() - 1);
        assertEquals("The gift did not arrive.", sent.get("desc"));
        assertEquals(category.getItemAtPosition(1).toString(), sent.get("category"));
        // A value starting with http cannot be the local file Uri, so the picture was uploaded and
        // its served URL was sent.
        assertTrue(sent.get("image_url").startsWith("http"));
    }
}
