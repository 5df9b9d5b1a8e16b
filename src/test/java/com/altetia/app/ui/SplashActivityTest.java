package com.altetia.app.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.altetia.app.R;
import com.altetia.app.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    @Test
    public void splashReachesHomeWithTheDefaultServer() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitFor(() -> Shadows.shadowOf(splash).peekNextStartedActivity() != null);
        HomeActivity home = TestSupport.follow(splash, HomeActivity.class).get();
        assertEquals("Netherlands", ((TextView) home.findViewById(R.id.selected_profile_name)).getText().toString());
    }
}
