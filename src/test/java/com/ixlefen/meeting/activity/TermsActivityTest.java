/*
 * Checks that TermsActivity's spinner offers four documents and that selecting each loads a
 * WebView URL built as ApiClient.API_HOST + "asset/doc/" + name + "_" + lang + ".html". For
 * example, position 1 with a lang string of "en" gives API_HOST +
 * "asset/doc/privacy_policy_en.html". Each loaded URL is then fetched over HTTP and must answer
 * 200 with a body containing an h1 heading.
 */
package com.ixlefen.meeting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.jleaveon.v01.R;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.Spinner;

import com.ixlefen.meeting.TestServers;
import com.ixlefen.meeting.api.ApiClient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The terms documents (issue 5, job 6): the spinner picks the document the WebView loads, and the API replacement serves it. */
@RunWith(RobolectricTestRunner.class)
public class TermsActivityTest {

    @Test
    public void spinnerShowsEachDocument() throws Exception {
        // Touches the TestServers API before the activity is built, so it is in place when the
        // first document loads.
        TestServers.api();
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
        Spinner spinner = (Spinner) terms.findViewById(R.id.spinner);
        String[] docs = {"usage_agreement", "privacy_policy", "locationservice_agreement", "operator_access_right_100"};
        assertEquals(docs.length, spinner.getCount());
        for (int i = 0; i < docs.length; i++) {
            spinner.setSelection(i);
            // The spinner's selection reaches the screen through the main looper; idling it lets
            // the WebView load the new page before its last URL is read.
            shadowOf(Looper.getMainLooper()).idle();
            WebView page = (WebView) terms.findViewById(R.id.webView);
            assertEquals(ApiClient.API_HOST + "asset/doc/" + docs[i] + "_" + terms.getString(R.string.lang) + ".html",
                    shadowOf(page).getLastLoadedUrl());
            HttpURLConnection get = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
            assertEquals(200, get.getResponseCode());
            try (InputStream in = get.getInputStream()) {
                // The \\A delimiter makes Scanner return the whole response body as one token.
                assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<h1>"));
            }
        }
    }
}
