package com.ixlefen.meeting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import ad.jleaveon.v01.R;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.PointsTestUser;
import com.ixlefen.meeting.TestServers;
import com.ixlefen.meeting.dialog.EmailVerifyDialog;
import com.ixlefen.meeting.dialog.MessageDialog;
import com.ixlefen.meeting.fragment.GiftRefundFragment;
import com.ixlefen.meeting.fragment.PaypalRefundFragment;
import com.ixlefen.meeting.fragment.RefundFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Refunds by PayPal, gift card and bank: the email verified first, the form checked, the cash lowered. */
@RunWith(RobolectricTestRunner.class)
public class RefundActivityTest {
    private MyApplication app;
    private RefundActivity activity;
    private ActivityController<RefundActivity> controller;

    @Before
    public void openRefundScreen() {
        TestServers.api().setSetting("reward_paypal_cash", 10000);
        TestServers.api().setSetting("reward_bank_cash", 10000);
        PointsTestUser.logIn(50000);
        app = (MyApplication) RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(RefundActivity.class).setup();
        activity = controller.get();
    }

    private View tab(Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private void click(View form, int id) {
        form.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String title() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_point).getTitle().toString();
    }

    /** Asks for the code (refund/verifyEmail) and types the one the server made into the dialog. */
    private void verify(View form, String email) {
        type(form, R.id.email_input, email);
        click(form, R.id.submit_button);
        TestServers.await(() -> ShadowDialog.getLatestDialog() instanceof EmailVerifyDialog);
        EmailVerifyDialog dialog = (EmailVerifyDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etNote)).setText(TestServers.api().lastEmailCode(email));
        dialog.findViewById(R.id.btSend).performClick();
        TestServers.await(() -> !dialog.isShowing());
        assertEquals(activity.getString(R.string.paypal_verified), ((TextView) form.findViewById(R.id.submit_button)).getText().toString());
        assertFalse(form.findViewById(R.id.email_input).isEnabled());
    }

    private void confirm() {
        TestServers.await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btOk).performClick();
    }

    @Test
    public void paypalRefundAfterTheEmailIsVerified() {
        assertEquals("50,000 c", title());
        View form = tab(PaypalRefundFragment.class);
        assertEquals("10,000", ((TextView) form.findViewById(R.id.amount_input)).getText().toString());
        verify(form, "pay" + System.nanoTime() + "@mail.example");

        type(form, R.id.amount_input, "5,000");
        click(form, R.id.submit_paypal_refund);
        assertEquals(activity.getString(R.string.coin_lower_than_allowed), ShadowToast.getTextOfLatestToast());
        click(form, R.id.increase_button);
        assertEquals("15,000", ((TextView) form.findViewById(R.id.amount_input)).getText().toString());
        assertEquals("13", ((TextView) form.findViewById(R.id.fee_label)).getText().toString());
        click(form, R.id.submit_paypal_refund);
        TestServers.await(() -> app.currentUser.cash == 35000);
        assertEquals("35,000 c", title());
    }

    @Test
    public void giftCardRefundAfterTheEmailIsVerified() {
        View form = tab(GiftRefundFragment.class);
        click(form, R.id.amount_30k_button);
        verify(form, "gift" + System.nanoTime() + "@mail.example");
        click(form, R.id.submit_refund);
        confirm();
        TestServers.await(() -> app.currentUser.cash == 20000);
        assertEquals("20,000 c", title());

        // the screen left before the next refund is answered: the cash still follows the server
        click(form, R.id.amount_15k_button);
        click(form, R.id.submit_refund);
        confirm();
        controller.pause().stop().destroy();
        TestServers.await(() -> app.currentUser.cash == 5000);
    }

    @Test
    public void bankRefundWithTheAccountDetails() {
        // The bank tab is the Korean server's first tab (server_lang); it is added here as that tab.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, RefundFragment.newInstance()).commitNow();
        View form = tab(RefundFragment.class);
        type(form, R.id.option_bank_holder, "Kim");
        click(form, R.id.btn_ok);
        assertEquals("휴대폰번호를 입력 해주세요", ShadowToast.getTextOfLatestToast());
        type(form, R.id.option_phone_number, "010-1234-5678");
        type(form, R.id.option_citizenid, "900101-1234567");
        type(form, R.id.option_address, "Seoul");
        type(form, R.id.option_account_number, "123-456");
        click(form, R.id.button_bank_name);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Shinhan", ((TextView) form.findViewById(R.id.button_bank_name)).getText().toString());
        type(form, R.id.option_withdraw_cash, "20,000");
        click(form, R.id.btn_ok);
        confirm();
        TestServers.await(() -> app.currentUser.cash == 30000);
        assertEquals("30,000 c", title());
    }

    @Test
    public void badEmailOrUnverifiedEmailIsRefusedBeforeAnyRequest() {
        View form = tab(PaypalRefundFragment.class);
        type(form, R.id.email_input, "not-an-email");
        click(form, R.id.submit_button);
        assertEquals(activity.getString(R.string.invalid_paypal_email), ShadowToast.getTextOfLatestToast());
        click(form, R.id.submit_paypal_refund);
        assertEquals(activity.getString(R.string.verify_paypal_email_first), ShadowToast.getTextOfLatestToast());
        View gift = tab(GiftRefundFragment.class);
        type(gift, R.id.email_input, "gift@mail.example");
        click(gift, R.id.submit_refund);
        assertEquals(activity.getString(R.string.verify_email_first), ShadowToast.getTextOfLatestToast());
        assertEquals(50000, app.currentUser.cash);
        assertFalse(ShadowDialog.getLatestDialog() instanceof EmailVerifyDialog);
    }
}
