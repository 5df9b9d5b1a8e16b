package com.altetia.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import apistub.AccountApiServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * Shared test plumbing: the stub API server, a reset of the app's static state between tests, and
 * running the main looper until a condition holds (Volley and the stand-ins answer on it).
 */
public class TestSupport {
    private static AccountApiServer server;

    public static void setUp() throws Exception {
        if (server == null) {
            server = new AccountApiServer(0).start();
        }
        System.setProperty("api.base", server.baseUrl());
        System.setProperty("firebase.data", "stubs/firebase-db.json");
        setStatic("de.blinkt.openvpn.api.AccountManager", "instance", null);
        setStatic("de.blinkt.openvpn.api.AccountManager", "user", null);
        setStatic("de.blinkt.openvpn.api.AppSession", "instance", null);
        setStatic("com.altetia.app.ui.MapActivity", "firstLaunch", true);
        setStatic("com.altetia.app.ui.MapActivity", "selectedServer", null);
        setStatic("com.altetia.app.ui.HomeActivity", "currentServer", null);
        setStatic("com.altetia.app.ui.BaseActivity", "sessionExpired", false);
        setStatic("com.altetia.app.ui.BaseActivity", "logoutEnabled", true);
        FeatureFlags.adsEnabled = true;
        FeatureFlags.showAdOnConnect = true;
    }

    public static void setStatic(String className, String name, Object value) throws Exception {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper, with short sleeps for the network threads, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Starts the activity that the given one asked for, as Android would. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup();
    }
}
