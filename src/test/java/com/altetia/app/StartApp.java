package com.altetia.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.altetia.app.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The README's start command (kept out of the default test run): starts the app from its manifest's
 * launcher with the stub API server and the database data file, and prints the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        TestSupport.setUp();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        final Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        TestSupport.waitFor(() -> Shadows.shadowOf(splash).peekNextStartedActivity() != null);
        HomeActivity home = TestSupport.follow(splash, HomeActivity.class).get();
        System.out.println("== " + home.getClass().getSimpleName() + " ==");
        System.out.println("title:  " + ((android.support.v7.widget.Toolbar) home.findViewById(R.id.toolbar)).getTitle());
        for (int id : new int[] {R.id.status_msg, R.id.selected_profile_name, R.id.timer_txt, R.id.textVersion}) {
            System.out.println(home.getResources().getResourceEntryName(id) + ": " + ((TextView) home.findViewById(id)).getText());
        }
    }
}
