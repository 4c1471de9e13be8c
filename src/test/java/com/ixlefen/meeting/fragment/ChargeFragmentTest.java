/*
 * Checks the charge tab against a points account that the server holds. It logs a user in and
 * opens the home screen, then waits out the check-in dialog before setting a new balance on the
 * test server. Opening the charge tab must fetch that balance into the app's current user and into
 * the tvMyPoint label. Tapping a purchase item must only show a toast and leave the points as they
 * were.
 */
package com.ixlefen.meeting.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import ad.jleaveon.v01.R;

import android.os.Looper;
import android.widget.TextView;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.PointsTestUser;
import com.ixlefen.meeting.TestServers;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.dialog.CheckInAlertDialog;
import com.ixlefen.meeting.model.CurrentUser;

import java.text.NumberFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChargeFragmentTest {

    @Test
    public void chargeTabShowsTheBalanceAndAPurchaseAddsNoPoints() {
        CurrentUser me = PointsTestUser.logIn(3000);
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServers.await(() -> ShadowDialog.getLatestDialog() instanceof CheckInAlertDialog); // the day's check-in
        // The assertions below read the second argument back as point and the third as cash, so
        // this sets points to 1234 and cash to 4000.
        TestServers.api().setBalance(me.uid, 1234, 4000);

        main.findViewById(R.id.menu_charge).performClick();
        // Cash reaching 4000 marks the answer to the fetch the charge tab starts on opening, so
        // point can then be checked without waiting again.
        TestServers.await(() -> app.currentUser.cash == 4000);
        assertEquals(1234, app.currentUser.point);
        TextView myPoint = main.findViewById(R.id.tvMyPoint);
        // The label uses the default locale's grouping, so 1234 is compared as that locale formats
        // it, for example "1,234" in an English locale.
        assertEquals(NumberFormat.getNumberInstance().format(1234), myPoint.getText().toString()); // the balance fetched at open

        main.findViewById(R.id.llItem2).performClick();
        // Running the main looper lets the toast posted by the click appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.charge_iap_unavailable), ShadowToast.getTextOfLatestToast());
        assertEquals(1234, app.currentUser.point);
    }
}
