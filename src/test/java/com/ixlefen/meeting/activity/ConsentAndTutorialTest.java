/*
 * Each test builds one screen with Robolectric, clicks its views through the click helper, and
 * checks the views, the result code and the application state afterwards. The terms test follows
 * the rule that the start button needs all four required boxes and that "agree all" is tied to
 * them. Another test opens a terms document dialog and checks it. The tutorial test moves the
 * looper clock on and watches the pager page by itself and wrap around.
 */
package com.ixlefen.meeting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.jleaveon.v01.R;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.api.ApiClient;
import com.ixlefen.meeting.dialog.TermsAgreementViewFragment;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The terms and permission consent screens and the tutorial (issue 5, job 3). */
@RunWith(RobolectricTestRunner.class)
public class ConsentAndTutorialTest {

    /**
     * Idling after the click runs any work the click posted, so the next assertion sees its
     * effect.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean checked(Activity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    @Test
    public void termsNeedAllFourBoxesAndReturnOk() {
        TermsAgreementActivity terms = Robolectric.buildActivity(TermsAgreementActivity.class).setup().get();
        View start = terms.findViewById(R.id.btAgreeAndStart);
        click(terms, R.id.cbAgreeUsage);
        click(terms, R.id.cbAgreePrivacy);
        click(terms, R.id.cbAgreeLocation);
        // Three of the four required boxes are checked here, and the start button stays disabled.
        assertFalse(start.isEnabled());
        click(terms, R.id.cbAgreePhone);
        assertTrue(start.isEnabled());
        // Checking the last required box also checks "agree all" without it being clicked.
        assertTrue(checked(terms, R.id.cbAgreeAll));

        // Clicking "agree all" while it is checked clears every required box, and the button is
        // disabled again.
        click(terms, R.id.cbAgreeAll);
        assertFalse(start.isEnabled());
        assertFalse(checked(terms, R.id.cbAgreeUsage) || checked(terms, R.id.cbAgreePhone));
        click(terms, R.id.cbAgreeAll);
        assertTrue(start.isEnabled());
        assertTrue(checked(terms, R.id.cbAgreePrivacy) && checked(terms, R.id.cbAgreeLocation));

        // The push box is optional and does not affect the button. After agreeing, its state is
        // stored in the current user's notifyPush.
        click(terms, R.id.cbAgreePush);
        click(terms, R.id.btAgreeAndStart);
        assertTrue(terms.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
        assertTrue(((MyApplication) RuntimeEnvironment.getApplication()).currentUser.notifyPush);
    }

    @Test
    public void termsDocumentsOpenFromTheConsentScreen() {
        TermsAgreementActivity terms = Robolectric.buildActivity(TermsAgreementActivity.class).setup().get();
        click(terms, R.id.btnShowPrivacyTerms);
        DialogFragment doc = null;
        // The document dialog is found by type among the activity's fragments. The test then
        // expects it to be there and does not check for null.
        for (android.app.Fragment f : terms.getFragmentManager().getFragments()) {
            if (f instanceof TermsAgreementViewFragment) doc = (DialogFragment) f;
        }
        // The dialog's window has to be full width with no horizontal margin.
        WindowManager.LayoutParams window = doc.getDialog().getWindow().getDecorView().getViewRootImpl().mWindowAttributes;
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, window.width);
        assertEquals(0f, window.horizontalMargin, 0f);
        WebView page = (WebView) doc.getDialog().findViewById(R.id.wbContent);
        // The page's URL is built from API_HOST, a fixed path and the server_lang string, so the
        // language of the resources picks the document.
        assertEquals(ApiClient.API_HOST + "asset/doc/privacy_policy_" + terms.getString(R.string.server_lang) + ".html",
                shadowOf(page).getLastLoadedUrl());
        doc.getDialog().findViewById(R.id.btClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The close button dismisses the dialog fragment, and after idling it is no longer added.
        assertFalse(doc.isAdded());
    }

    @Test
    public void permissionSectionsToggleAndAgreeReturnsOk() {
        PermissionAgreementActivity permissions = Robolectric.buildActivity(PermissionAgreementActivity.class).setup().get();
        View content = permissions.findViewById(R.id.llLocationContent);
        // The location section starts collapsed, and each click on its header toggles the content.
        assertEquals(View.GONE, content.getVisibility());
        click(permissions, R.id.llLocation);
        assertEquals(View.VISIBLE, content.getVisibility());
        click(permissions, R.id.llLocation);
        assertEquals(View.GONE, content.getVisibility());
        click(permissions, R.id.btAgree);
        assertTrue(permissions.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(permissions).getResultCode());
    }

    @Test
    public void tutorialPagesThroughAndStartLeavesIt() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.container);
        // The pager has five pages and pages by itself. After each 5 s of looper time it is one
        // page on, so pages 1 to 4 go to items 1 to 4, and page 5 wraps: 5 % 5 = 0.
        assertEquals(5, pager.getAdapter().getCount());
        for (int page = 1; page <= 5; page++) {
            shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
            assertEquals(page % 5, pager.getCurrentItem());
        }
        click(tutorial, R.id.btStart);
        assertTrue(tutorial.isFinishing());
    }
}
