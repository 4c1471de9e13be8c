/*
 * Drives the moment editor end to end against the test servers. A signed-in user fills in
 * category, title and description, attaches two gallery images through pickImage and saves. The
 * moment is then found in the server's list by title, and its second image URL is read. The editor
 * is reopened with that moment to drop the first image and rename it. Each save is followed by
 * polling until the activity finishes, and the edit is checked by fetching the moment by id, since
 * its title no longer matches. pickImage is public and static so other tests can reuse the same
 * add-image steps.
 */
package com.ixlefen.meeting.activity;

import static com.ixlefen.meeting.MomentTestUsers.app;
import static com.ixlefen.meeting.MomentTestUsers.call;
import static com.ixlefen.meeting.MomentTestUsers.fetchMoment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.jleaveon.v01.R;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ixlefen.meeting.MomentTestUsers;
import com.ixlefen.meeting.TestServers;
import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.model.CurrentUser;
import com.ixlefen.meeting.model.Moment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CreateMomentActivityTest {

    /** Adds a gallery image the way a user does: Add image, Gallery, then the picker's answer. */
    public static void pickImage(Activity editor, String name) {
        Uri uri = Uri.parse("content://media.test/images/" + name);
        byte[] png = android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);
        // A ByteArrayInputStream can be read only once, so each call registers a stream of its own
        // under its own uri; two different names give two distinct uris.
        shadowOf(editor.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png));
        editor.findViewById(R.id.btAddImage).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog is laid out before it is tapped
        ShadowDialog.getLatestDialog().findViewById(R.id.btGallary).performClick();
        // Takes the intent that the Gallery button started; the action check shows that a content
        // picker was asked for.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picker's answer is delivered to the activity as RESULT_OK with the registered uri as
        // data, and the activity then reads the bytes registered above.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /**
     * Returns the first moment whose title equals the given one exactly, failing the test if none
     * matches; the callback request goes through call and its result is cast to MomentListResult.
     */
    private static Moment listed(CurrentUser me, int category, String title) {
        for (Moment m : ((ApiClient.MomentListResult) call(cb -> app().apiClient.getMomentList(app(), me.uid, category, 0, 1,
                String.valueOf(me.uid), 0, 100, cb))).moments) {
            if (m.title.equals(title)) return m;
        }
        throw new AssertionError(title + " not on the server");
    }

    @Test
    public void momentIsCreatedWithImagesThenEdited() throws Exception {
        CurrentUser me = MomentTestUsers.signIn("Hiker", 100);
        CreateMomentActivity editor = Robolectric.buildActivity(CreateMomentActivity.class,
                new Intent(app(), CreateMomentActivity.class)).setup().get();
        ((Spinner) editor.findViewById(R.id.spCategory)).setSelection(3);
        ((EditText) editor.findViewById(R.id.etTitle)).setText("Lake");
        ((EditText) editor.findViewById(R.id.etDesc)).setText("Blue water");
        pickImage(editor, "lake.png");
        pickImage(editor, "shore.png");
        LinearLayout images = editor.findViewById(R.id.llImages);
        assertEquals(2, images.getChildCount());
        editor.findViewById(R.id.btSave).performClick();
        // The editor finishing is taken as the end of the save, so the server is only queried
        // after it.
        TestServers.await(editor::isFinishing);

        // Category 3 is the spinner position chosen earlier; the later checks on position 3 and
        // category 3 rely on the two being the same number.
        Moment moment = listed(me, 3, "Lake");
        assertEquals("Blue water", moment.desc);
        assertEquals(2, moment.images.length);
        InputStream served = new URL(moment.images[1]).openStream();
        // read returns -1 only at the end of a stream, so a value of 0 or more shows the URL
        // served at least one byte.
        assertTrue(served.read() >= 0);
        served.close();

        // the editor opens with the moment; one image is taken out, the title changed
        CreateMomentActivity edit = Robolectric.buildActivity(CreateMomentActivity.class,
                new Intent(app(), CreateMomentActivity.class).putExtra("moment_info", moment)).setup().get();
        EditText title = edit.findViewById(R.id.etTitle);
        assertEquals("Lake", title.getText().toString());
        assertEquals(3, ((Spinner) edit.findViewById(R.id.spCategory)).getSelectedItemPosition());
        LinearLayout kept = edit.findViewById(R.id.llImages);
        // The first thumbnail is clicked, and the checks below expect exactly the other image to
        // remain.
        kept.getChildAt(0).performClick();
        title.setText("Lake at dusk");
        edit.findViewById(R.id.btSave).performClick();
        TestServers.await(edit::isFinishing);

        // The moment is fetched by id because the renamed title would no longer match a lookup by
        // the old title.
        Moment edited = fetchMoment(me, moment.id);
        assertEquals("Lake at dusk", edited.title);
        assertEquals(3, edited.category);
        assertEquals(1, edited.images.length);
        // The old second image becomes the only one, so clicking child 0 removed the first image
        // and kept the other's URL unchanged.
        assertEquals(moment.images[1], edited.images[0]);
    }
}
