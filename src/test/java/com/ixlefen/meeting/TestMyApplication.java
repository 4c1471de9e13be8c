/*
 * Before MyApplication's own start, onCreate swaps in a fresh device keystore provider. afterTest
 * then disconnects the chat connection and clears EventBus's static default instance. Robolectric
 * calls these hooks around each test because the class implements TestLifecycleApplication.
 */
package com.ixlefen.meeting;

import com.ixlefen.meeting.xmpp.ChatPeer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.Security;

import device.AndroidKeyStore;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.TestLifecycleApplication;

/**
 * The app as the tests run it (robolectric.properties names it). After each test its chat
 * connection is closed and the next test gets a new default EventBus, so that a test's screens
 * and connection can't reach their old database while a later test runs. Each start has a new
 * device keystore (stubs/java/device/AndroidKeyStore).
 */
public class TestMyApplication extends MyApplication implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        // Security.addProvider does nothing when a provider with the same name is already
        // installed, so the old provider is removed first. Without that, the new keystore would
        // never replace it.
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStore());
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        try {
            // ChatPeer.connectionOf is given this application, and the connection it returns is
            // disconnected after every test.
            ChatPeer.connectionOf(this).disconnect();
            // This works through the private field defaultInstance. Setting it to null makes the
            // next EventBus.getDefault() build a new bus, so subscribers registered in an earlier
            // test get nothing. A change to the field's name in the library makes this throw, and
            // the test fails.
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
