package com.ixlefen.meeting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.jleaveon.v01.R;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.TestServers;
import com.ixlefen.meeting.model.CurrentUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile form after registerEmail (issue 5, job 2): user/register, then the home screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private static void register(RegisterActivity form) {
        form.findViewById(R.id.btRegister).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void profileFormRegistersAndOpensMain() {
        TestServers.api();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        String email = "reg" + System.nanoTime() % 100000 + "@register.example";
        Intent intent = new Intent(app, RegisterActivity.class).putExtra("login_type", "email").putExtra("email", email)
                .putExtra("password", Base64.encodeToString("abcd".getBytes(), Base64.NO_WRAP));
        RegisterActivity form = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();

        register(form);
        assertEquals(form.getString(R.string.profile_nickname_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.etNickname)).setText("Rae");
        register(form);
        assertEquals(form.getString(R.string.profile_birth_empty), ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.tvAge).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        assertEquals("1995" + form.getString(R.string.common_year), ((TextView) form.findViewById(R.id.tvAge)).getText().toString());
        register(form);
        assertEquals(form.getString(R.string.profile_motto_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.tvMotto)).setText("Hi there");
        ((RadioButton) ((android.widget.RadioGroup) form.findViewById(R.id.btSexMale).getParent()).getChildAt(1)).setChecked(true);
        register(form);

        assertEquals(MainActivity.class.getName(), SplashActivityTest.nextScreen(form).getComponent().getClassName());
        assertTrue(form.isFinishing());
        CurrentUser saved = CurrentUser.loadFromPreferences(app);
        assertEquals(email, saved.email);
        assertEquals("Rae", saved.nickname);
        assertEquals(1995, saved.birth);
        assertEquals(1, saved.sex);
    }

    @Test
    public void withoutAnEmailOrPasswordTheFormCloses() {
        RegisterActivity form = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("email", "x@register.example")).setup().get();
        assertTrue(form.isFinishing());
    }
}
