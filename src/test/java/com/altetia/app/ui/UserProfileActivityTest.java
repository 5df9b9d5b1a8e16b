/*
 * Robolectric tests of the user profile screen and of the drawer header that the splash fills,
 * using accounts made with AccountFlowTest helpers. Each test instance gets a new email from
 * AccountFlowTest.newEmail, and setUp takes the AccountManager singleton for the application.
 * signedInProfile signs in, may sync a subscription, loads the user and only then builds the
 * profile, so the screen opens with the account already loaded.
 */
package com.altetia.app.ui;

import static com.altetia.app.auth.AccountFlowTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.altetia.app.R;
import com.altetia.app.TestSupport;
import com.altetia.app.auth.AccountFlowTest;

import de.blinkt.openvpn.api.AccountManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {
    private AccountManager am;
    /**
     * A field initializer, so the new instance JUnit makes for each test method gets its own
     * email.
     */
    private final String email = AccountFlowTest.newEmail();

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        am = AccountManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Each step waits until its Result has an answer in ok; a null sku skips the sync, and the
     * tests expect a Free account in that case.
     */
    private UserProfileActivity signedInProfile(String sku) throws Exception {
        AccountFlowTest.signIn(am, "Dana Fox", email, "secret1");
        final AccountFlowTest.Result sync = new AccountFlowTest.Result(), user = new AccountFlowTest.Result();
        if (sku != null) {
            am.syncSubscription(sku, "token-1", sync);
            TestSupport.waitFor(() -> sync.ok != null);
        }
        am.loadUser(user);
        TestSupport.waitFor(() -> user.ok != null);
        return Robolectric.buildActivity(UserProfileActivity.class).setup().get();
    }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    @Test
    public void premiumAccountShowsPremiumAndExpiry() throws Exception {
        UserProfileActivity p = signedInProfile("bc.oneyear");
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.YEAR, 1);
        assertEquals("Dana Fox", text(p, R.id.name_txt));
        assertEquals(email, text(p, R.id.email_txt));
        assertEquals("Premium", text(p, R.id.txt_account_type));
        // The expiry is expected as today plus one year in MMM dd, yyyy form, matching the
        // bc.oneyear sync above.
        assertEquals(new SimpleDateFormat("MMM dd, yyyy").format(expiry.getTime()), text(p, R.id.txt_premium_expiry));
    }

    @Test
    public void freeAccountOpensPlansAndSignOutClearsTheSession() throws Exception {
        UserProfileActivity p = signedInProfile(null);
        assertEquals("Free", text(p, R.id.txt_account_type));
        p.findViewById(R.id.relative_account).performClick();
        // A free user's account row must open PremiumPurchaseActivity, checked by the class name
        // of the next started activity.
        assertEquals(PremiumPurchaseActivity.class.getName(), started(p));
        p.findViewById(R.id.btn_signout).performClick();
        // Signing out must end the AccountManager session and finish the screen.
        assertFalse(am.isLoggedIn());
        assertTrue(p.isFinishing());
    }

    @Test
    public void loggedOutProfileOpensLogin() throws Exception {
        // With no signed-in user, the profile must send the user to LoginActivity and close
        // itself.
        UserProfileActivity p = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), started(p));
        assertTrue(p.isFinishing());
    }

    @Test
    public void couponIsRefusedWithSyncError() throws Exception {
        UserProfileActivity p = signedInProfile(null);
        p.findViewById(R.id.button_coupon).performClick();
        // The latest dialog after the tap is the coupon input; once it is submitted, the test
        // waits for a Sync Error dialog, checks its message and checks that the user is still
        // logged in.
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText("123456");
        input.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.waitFor(() -> "Sync Error".equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        assertEquals("Unable to purchase coupon.", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertTrue(am.isLoggedIn());
    }

    @Test
    public void splashLoadsTheAccountForTheDrawerHeader() throws Exception {
        AccountFlowTest.signIn(am, "Dana Fox", email, "secret1");
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits for the splash's next start and also for the account email to be loaded, so the
        // header has the user's data when Home is built.
        TestSupport.waitFor(() -> Shadows.shadowOf(splash).peekNextStartedActivity() != null && email.equals(am.getUserEmail()));
        ActivityController<HomeActivity> home = TestSupport.follow(splash, HomeActivity.class);
        assertEquals("Dana Fox", text(home.get(), R.id.header_name_txt));
        assertEquals(email, text(home.get(), R.id.header_email_txt));
        // After the session is cleared, a pause and resume must switch the header's email line to
        // the sign-in prompt.
        am.clearSession();
        home.pause().resume();
        assertEquals("Sign in to get more features", text(home.get(), R.id.header_email_txt));
    }
}
