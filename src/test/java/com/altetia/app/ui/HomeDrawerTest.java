/*
 * Robolectric tests of the home screen's drawer and refer card, of the timeout that sends a
 * backgrounded screen back to the splash, of the subscriptions layout, and of the DeviceUtils and
 * ImageLoader helpers. Before each test, setUp runs the shared test setup, marks the VPN as
 * disconnected and puts the demo server in the app session, so every HomeActivity built here opens
 * from the same state. The drawer test builds a fresh HomeActivity for each menu item through
 * pick, which keeps it in the home field so the caller can check afterwards whether it is
 * finishing.
 */
package com.altetia.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetia.app.R;
import com.altetia.app.TestSupport;
import com.altetia.app.model.Server;
import com.altetia.app.util.DeviceUtils;
import com.altetia.app.util.ImageLoader;

import de.blinkt.openvpn.api.AppSession;
import de.blinkt.openvpn.core.VpnStatus;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeDrawerTest {
    /**
     * Set by pick and by the refer test so the caller can inspect the activity that handled the
     * last action; each pick replaces it.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        VpnStatus.setDisconnected();
        AppSession.getInstance().setSelectedServer(Server.buildDemo());
    }

    /**
     * Builds and fully starts a new HomeActivity, fires one drawer menu item by id, and returns
     * the intent of the next activity it started, or null when it started none.
     */
    private Intent pick(int itemId) {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        return Shadows.shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void drawerItemsOpenProfileStoreOrQuit() {
        assertEquals(UserProfileActivity.class.getName(), pick(R.id.nav_profile).getComponent().getClassName());
        // About, update and rate-us must all open the same store details link for the app package
        // through an ACTION_VIEW intent.
        for (int item : new int[] {R.id.nav_about, R.id.nav_update, R.id.nav_rateus}) {
            Intent store = pick(item);
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.altetia.app", store.getDataString());
        }
        // Quit starts nothing and finishes the activity; home here is the instance built by this
        // last pick, not by an earlier one.
        assertNull(pick(R.id.nav_quit));
        assertTrue(home.isFinishing());
    }

    @Test
    public void referCardOpensShareChooser() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The refer card must wrap a plain-text ACTION_SEND intent in a chooser, with a text that
        // holds an https link.
        home.findViewById(R.id.cardViewRefer).performClick();
        Intent chooser = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://"));
    }

    @Test
    public void sixSecondsInBackgroundRestartsAtSplash() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get(); // a BaseActivity that stays on screen
        controller.pause().resume();
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        controller.pause();
        // Sleeps the six seconds, then polls every 20 ms for up to five more seconds, so a flag
        // that is set late still passes, while one that is never set fails at the resume after
        // about 11 seconds.
        Thread.sleep(6000);
        long end = System.currentTimeMillis() + 5000;
        while (!BaseActivity.sessionExpired && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        controller.resume();
        assertEquals(SplashActivity.class.getName(),
                Shadows.shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void userSubscriptionsShowsItsLayout() {
        UserSubscriptionsActivity activity = Robolectric.buildActivity(UserSubscriptionsActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The layout root is the first child of the content frame, and its first child must be the
        // title text view.
        ViewGroup root = (ViewGroup) content.getChildAt(0);
        assertEquals("My subscriptions", ((TextView) root.getChildAt(0)).getText().toString());
    }

    @Test
    public void deviceUtilsDecodeReadAndIdentify() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("Hello VPN", DeviceUtils.decodeBase64("SGVsbG8gVlBO"));
        String asset = new String(Files.readAllBytes(Paths.get("src/main/assets/terms_privacy.html")), "UTF-8");
        // The asset is read from the source tree and compared with a trailing newline removed, so
        // readTermsPrivacy must return the file text without its final line break.
        assertEquals(asset.replaceAll("\n$", ""), DeviceUtils.readTermsPrivacy(app));
        String id = DeviceUtils.getDeviceId();
        // The device id must be 32 uppercase hex digits, and a second call must return the same
        // id.
        assertTrue(id, id.matches("[0-9A-F]{32}"));
        assertEquals(id, DeviceUtils.getDeviceId());
    }

    @Test
    public void emptyIconShowsPlaceholderAtOnce() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // An empty URL must set the ic_empty placeholder at once, because the drawable is checked
        // with no looper run in between.
        ImageLoader.loadImage("", view);
        assertEquals(R.drawable.ic_empty, Shadows.shadowOf(view.getDrawable()).getCreatedFromResId());
    }
}
