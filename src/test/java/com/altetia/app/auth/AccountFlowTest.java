/*
 * Tests AccountManager and the login and register fragments of LoginActivity against the API
 * server whose address TestSupport puts in api.base. The cases cover field validation, session
 * saving, the move to SplashActivity, and the error codes the account calls report.
 */
package com.altetia.app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.altetia.app.R;
import com.altetia.app.TestSupport;
import com.altetia.app.ui.LoginActivity;
import com.altetia.app.ui.SplashActivity;

import de.blinkt.openvpn.api.AccountManager;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {
    private AccountManager am;

    /**
     * ok stays null until a callback arrives, so waitFor can poll for ok != null. code keeps the
     * error code passed to onError.
     */
    public static class Result implements AccountManager.Callback {
        public Boolean ok;
        public int code;
        public void onSuccess() { ok = true; }
        public void onError(int c, String m) { ok = false; code = c; }
    }

    /**
     * A random 8-character prefix gives each call a new address, so registrations do not collide
     * on the server, which TestSupport starts once and reuses.
     */
    public static String newEmail() { return "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com"; }

    /**
     * Registers, passing the password twice as the confirmation, then logs in. Each call is
     * awaited before the next, and the test fails unless both succeed.
     */
    public static void signIn(AccountManager am, String name, String email, String password) throws Exception {
        final Result reg = new Result(), login = new Result();
        am.register(name, email, password, password, reg);
        TestSupport.waitFor(() -> reg.ok != null);
        am.login(email, password, login);
        TestSupport.waitFor(() -> login.ok != null);
        assertTrue(reg.ok && login.ok);
    }

    /**
     * Takes the next started activity off the shadow's list and returns its class name, or null if
     * none was started.
     */
    public static String started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        // TestSupport.setUp clears AccountManager's static instance and user first, so this
        // returns a fresh manager.
        am = AccountManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Idling the looper lets the activity's fragments attach before searching for the one of the
     * requested type.
     */
    private View open(Class<? extends Fragment> tab) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    private static EditText field(View page, int id) { return (EditText) page.findViewById(id); }

    private static String error(View page, int id) {
        CharSequence e = field(page, id).getError();
        return e == null ? null : e.toString();
    }

    /**
     * Values fill the fields in the fixed order email, password, name, confirmation, and the
     * fields left over are not touched. For example, passing email and "secret1" fills only the
     * first two fields before the click.
     */
    private static void type(View page, int button, String... values) {
        int[] ids = {R.id.input_email, R.id.input_password, R.id.input_name, R.id.input_reEnterPassword};
        for (int i = 0; i < values.length; i++) field(page, ids[i]).setText(values[i]);
        page.findViewById(button).performClick();
    }

    @Test
    public void loginSavesTheSessionAndGoesToSplash() throws Exception {
        String email = newEmail();
        signIn(am, "Ann Lee", email, "secret1");
        // Leaves the account registered but logged out, so the login page has to sign in itself.
        am.clearSession();
        View page = open(LoginFragment.class);
        final Activity a = (Activity) page.getContext();
        type(page, R.id.btn_login, email, "secret1");
        // The login answer arrives on the main looper, so the test waits until an activity start
        // is recorded.
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(SplashActivity.class.getName(), started(a));
        assertTrue(am.isLoggedIn());
        assertFalse(am.getAccessToken().isEmpty());
        assertTrue(a.isFinishing());
    }

    @Test
    public void wrongPasswordShowsInvalidCredentials() throws Exception {
        String email = newEmail();
        signIn(am, "Ann Lee", email, "secret1");
        am.clearSession();
        final View page = open(LoginFragment.class);
        type(page, R.id.btn_login, email, "wrong-pass");
        // The button stays disabled until the server answers, and is enabled again afterwards.
        assertFalse(page.findViewById(R.id.btn_login).isEnabled()); // a request is under way
        TestSupport.waitFor(() -> page.findViewById(R.id.btn_login).isEnabled());
        assertEquals("Invalid Username or Password", ShadowToast.getTextOfLatestToast());
        assertFalse(am.isLoggedIn());
        assertNull(started((Activity) page.getContext()));
    }

    @Test
    public void emptyOrMalformedFieldsAreRefusedBeforeAnyRequest() throws Exception {
        View page = open(LoginFragment.class);
        // An empty email fails. "abc" has 3 characters, below the 4–30 range. In the second try
        // "secret1" has 7 characters, so only the email is marked.
        type(page, R.id.btn_login, "", "abc");
        assertEquals("enter a valid email address", error(page, R.id.input_email));
        assertEquals("between 4 and 30 alphanumeric characters", error(page, R.id.input_password));
        type(page, R.id.btn_login, "not-an-email", "secret1");
        assertEquals("enter a valid email address", error(page, R.id.input_email));
        assertNull(error(page, R.id.input_password));
        // No dialog and no activity start show that validation stops before any request is sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(started((Activity) page.getContext()));
        assertFalse(am.isLoggedIn());
    }

    @Test
    public void registerLogsInAndATakenEmailIsMarked() throws Exception {
        String email = newEmail();
        View page = open(RegisterFragment.class);
        final Activity a = (Activity) page.getContext();
        // "Al" has only 2 characters. "Secret1" and "secret1" differ only by case, yet they count
        // as a mismatch.
        type(page, R.id.btn_signup, email, "secret1", "Al", "Secret1");
        assertEquals("at least 3 characters", error(page, R.id.input_name));
        assertEquals("Password Do not match", error(page, R.id.input_reEnterPassword));
        assertNull(error(page, R.id.input_email)); // a valid email is not marked as taken
        type(page, R.id.btn_signup, email, "secret1", "Bob Ray", "secret1");
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(SplashActivity.class.getName(), started(a));
        assertTrue(am.isLoggedIn());

        am.clearSession();
        final View again = open(RegisterFragment.class);
        // The taken-email error is absent right after the click and appears only once the server
        // has answered.
        type(again, R.id.btn_signup, email, "other12", "Bob Ray", "other12");
        assertNull(error(again, R.id.input_email));
        TestSupport.waitFor(() -> error(again, R.id.input_email) != null);
        assertEquals("Email Already Exists", error(again, R.id.input_email));
        assertNull(started((Activity) again.getContext()));
        assertFalse(am.isLoggedIn());
    }

    @Test
    public void accountCallsReportTheirErrors() throws Exception {
        signIn(am, "Cy Doe", newEmail(), "secret1");
        final Result pass = new Result(), verify = new Result(), out = new Result(), user = new Result();
        // A wrong current password gives 422. Verifying an address that was never registered gives
        // 99.
        am.changePassword("wrong1", "newpass1", pass);
        am.verifyAccount(newEmail(), verify);
        TestSupport.waitFor(() -> pass.ok != null && verify.ok != null);
        assertEquals(422, pass.code);
        assertEquals(99, verify.code);
        // After logout the same manager's next loadUser gets 401.
        am.logout(out);
        TestSupport.waitFor(() -> out.ok != null);
        assertTrue(out.ok);
        am.loadUser(user); // the old token no longer works
        TestSupport.waitFor(() -> user.ok != null);
        assertEquals(401, user.code);
    }
}
