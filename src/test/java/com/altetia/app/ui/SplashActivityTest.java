/*
 * Robolectric tests of SplashActivity: what it reads from the status data, which dialogs then show
 * on Home, its timeout, and that it opens Home only once. startHome and serverShown are helpers
 * that MapActivityTest uses as well, and dialogTitles collects the title of each MaterialDialog
 * shown so far. Some tests point the firebase.data system property at a file in a temporary
 * folder, which is removed after each test, to control what the splash reads.
 * FeatureFlags.adsEnabled is switched off where no interstitial should hold the splash back.
 */
package com.altetia.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.altetia.app.FeatureFlags;
import com.altetia.app.R;
import com.altetia.app.TestSupport;
import com.altetia.app.model.Rate;
import com.altetia.app.model.Update;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    /** Runs the splash until it opens Home, and starts Home. */
    static HomeActivity startHome() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peek rather than get leaves the queued intent in place for TestSupport.follow, which
        // builds Home from it.
        TestSupport.waitFor(() -> Shadows.shadowOf(splash).peekNextStartedActivity() != null);
        return TestSupport.follow(splash, HomeActivity.class).get();
    }

    static String serverShown(HomeActivity home) {
        return ((TextView) home.findViewById(R.id.selected_profile_name)).getText().toString();
    }

    private static List<String> dialogTitles() {
        List<String> titles = new ArrayList<>();
        // Only MaterialDialogs count; any other kind of shown dialog is skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof MaterialDialog) titles.add(((MaterialDialog) d).getTitleView().getText().toString());
        }
        return titles;
    }

    @Test
    public void splashReachesHomeWithTheDefaultServer() throws Exception {
        HomeActivity home = startHome();
        assertEquals("Netherlands", serverShown(home));
        // update version_code 113 > 112 asks to update; rate version_code 0 stays silent
        assertEquals(Arrays.asList("Update"), dialogTitles());
        // The update dialog's positive button must open a store link that names the app package.
        MaterialDialog update = (MaterialDialog) ShadowDialog.getLatestDialog();
        update.getActionButton(DialogAction.POSITIVE).performClick();
        Intent store = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().contains("com.altetia.app"));
    }

    @Test
    public void rateAboveZeroShowsImportantAndUpdateAt112IsQuiet() throws Exception {
        File data = tmp.newFile("db.json");
        // Update version_code 112 is not above 112 and rate version_code 1 is above 0, so only the
        // rate dialog shows, titled Important and carrying the rate message.
        Files.write(data.toPath(), ("{\"https://status-db.example\": {"
                + "\"secugen\": {\"version_code\": 112, \"update_message\": \"new\"},"
                + "\"rate\": {\"version_code\": 1, \"update_message\": \"Rate us\"}}}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.data", data.getPath());
        startHome();
        assertEquals(Arrays.asList("Important"), dialogTitles());
        assertEquals("Rate us", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    }

    @Test
    public void unreadableDataReachesHomeOnTheDemoServerAfterTheTimeout() throws Exception {
        // A file name under the temporary folder that is never created, so reading the data fails.
        System.setProperty("firebase.data", new File(tmp.getRoot(), "missing.json").getPath());
        FeatureFlags.adsEnabled = false; // no interstitial, so only the timeout can move on
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // After 29 seconds of main looper time the splash must still be waiting; one more second,
        // 30 in all, must move it to Home with the Demo server.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertNull(Shadows.shadowOf(splash).peekNextStartedActivity());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Demo", serverShown(TestSupport.follow(splash, HomeActivity.class).get()));
    }

    @Test
    public void homeOpensOnceAndNotAfterBack() throws Exception {
        FeatureFlags.adsEnabled = false; // no ad to wait for, so each server read may proceed
        startHome();
        // Runs every pending main looper task, then checks that no second start reached the
        // application, so Home was opened only once.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        FeatureFlags.adsEnabled = true;
        // lifecycle calls by hand: the controller's run the looper, which would open Home before Back
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        // get() only constructs the activity; create, back, pause and destroy are then called
        // directly, with no looper run in between.
        SplashActivity left = Robolectric.buildActivity(SplashActivity.class).get();
        android.callActivityOnCreate(left, null);
        left.onBackPressed();
        assertTrue(left.isFinishing());
        android.callActivityOnPause(left);
        android.callActivityOnDestroy(left);
        // 31 seconds passes the 30-second timeout seen above, yet the splash that was backed out
        // and destroyed must still start nothing.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertNull(Shadows.shadowOf(left).peekNextStartedActivity());
    }

    @Test
    public void updateAndRateBuildFromTheDatabaseKeys() throws Exception {
        // Update and Rate read the same version_code and update_message keys, so one JSON fills
        // both.
        String json = "{\"version_code\": 113, \"update_message\": \"hi\"}";
        Update update = Update.build(json);
        Rate rate = Rate.build(json);
        assertEquals(113, update.getVersionCode());
        assertEquals("hi", update.getUpdateMessage());
        assertEquals(113, rate.getVersionCode());
        assertEquals("hi", rate.getUpdateMessage());
    }
}
