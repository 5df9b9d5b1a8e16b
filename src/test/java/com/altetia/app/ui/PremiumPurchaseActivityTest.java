/*
 * Robolectric tests of the premium purchase screen: its three plan cards, how cards scale while
 * the pager scrolls, and the three outcomes of the purchase button. setUp clears the stubbed
 * purchase for each of the three SKUs, so a test buys only what it sets itself with
 * BillingClient.setPurchase. Account work goes through the AccountManager singleton, whose
 * asynchronous callbacks call turns into plain strings, and logInNewUser registers a user under a
 * random email, so repeated runs never reuse an address. openScreen waits until the pager adapter
 * holds its third card before any test reads the cards.
 */
package com.altetia.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingClient;
import com.altetia.app.R;
import com.altetia.app.TestSupport;
import com.altetia.app.adapter.SubscriptionPagerAdapter;
import com.altetia.app.cards.CardScaleListener;

import de.blinkt.openvpn.api.AccountManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PremiumPurchaseActivityTest {
    /**
     * The three plan SKUs; setUp clears each of them so no test sees a purchase set by another.
     */
    private static final String[] SKUS = {"bc.oneyear", "bc.sixmo", "bc.thirty"};

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        for (String sku : SKUS) {
            // A null token leaves the SKU unbought, which the cancel test relies on.
            BillingClient.setPurchase(sku, null);
        }
    }

    @Test
    public void showsThreePlansWithPricesInPageOrder() throws Exception {
        ViewPager pager = (ViewPager) openScreen().findViewById(R.id.viewPager);
        SubscriptionPagerAdapter adapter = (SubscriptionPagerAdapter) pager.getAdapter();
        assertEquals(3, adapter.getCount());
        // Cards must follow page order (one year, six months, one month), each with its duration,
        // saving and price line.
        assertCard(adapter.getCardView(0), "1 Year", "You save 30%", "You will be charged $29.99 annually.");
        assertCard(adapter.getCardView(1), "6 Month", "You save 20%", "You will be charged $17.99 after each 6 months.");
        assertCard(adapter.getCardView(2), "1 Month", "You save 0%", "You will be charged $3.99 monthly.");
    }

    @Test
    public void scrollingScalesAndRaisesTheCurrentAndNextCard() throws Exception {
        ViewPager pager = (ViewPager) openScreen().findViewById(R.id.viewPager);
        SubscriptionPagerAdapter adapter = (SubscriptionPagerAdapter) pager.getAdapter();
        CardScaleListener listener = registeredListener(pager);
        // Every expected elevation is a multiple of this base value, so the checks hold for any
        // positive elevation the adapter uses.
        float e = adapter.getElevation();
        assertTrue(e > 0);
        CardView first = adapter.getCardView(0);
        CardView second = adapter.getCardView(1);

        // Left to right: page 0 is current, page 1 next.
        listener.onPageScrolled(0, 0.25f, 0);
        // The expected values fit scale 1 + 0.1·w and elevation e·(1 + 7·w), where w is 1 − 0.25 =
        // 0.75 for page 0 and 0.25 for page 1: this gives 1.075 and 6.25e, then 1.025 and 2.75e.
        assertCardState(first, 1.075f, 6.25f * e);
        assertCardState(second, 1.025f, 2.75f * e);

        // A smaller offset than the last one is a swipe back: page 1 is current, page 0 next.
        listener.onPageScrolled(0, 0.1f, 0);
        // Here w is 0.1 for page 1 and 0.9 for page 0, giving 1.01 and 1.7e, then 1.09 and 7.3e.
        assertCardState(second, 1.01f, 1.7f * e);
        assertCardState(first, 1.09f, 7.3f * e);

        // On the last page there is no next card: nothing changes.
        listener.onPageScrolled(2, 0f, 0);
        // Card 2 was never scaled above, so it must still have scale 1 and the base elevation.
        assertCardState(adapter.getCardView(2), 1f, e);
    }

    @Test
    public void purchaseWithoutPurchaseCancelsTheSubscriptionAndLogsOut() throws Exception {
        logInNewUser();
        PremiumPurchaseActivity activity = openScreen();
        activity.findViewById(R.id.purchase_btn).performClick();
        // The flow ends asynchronously, so the test waits until a start is queued; peek leaves
        // that start for assertStartedSplash to take.
        TestSupport.waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("You've canceled premium account", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertStartedSplash(activity);
    }

    @Test
    public void purchaseSyncsSkuAndTokenAndTheAccountBecomesPremium() throws Exception {
        logInNewUser();
        // A random token for each run, with the one-year SKU, so the expected expiry below is one
        // year ahead.
        BillingClient.setPurchase("bc.oneyear", "tok-" + UUID.randomUUID());
        PremiumPurchaseActivity activity = openScreen();
        activity.findViewById(R.id.purchase_btn).performClick();
        TestSupport.waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("Premium Activated Successfully", ShadowToast.getTextOfLatestToast());
        assertStartedSplash(activity);

        AccountManager am = AccountManager.getInstance(context());
        assertEquals("ok", call(cb -> am.loadUser(cb)));
        assertTrue(am.hasActiveUser());
        // The expected date is built on the test side as today plus one calendar year, formatted
        // with the app's own string_mmm_dd_yyyy pattern.
        SimpleDateFormat format = new SimpleDateFormat(context().getString(R.string.string_mmm_dd_yyyy));
        Calendar yearAhead = Calendar.getInstance();
        yearAhead.add(Calendar.YEAR, 1);
        assertEquals(format.format(yearAhead.getTime()), am.getFormattedDate());
    }

    @Test
    public void failedSyncOffersTryAgainAndAnEmailToTheDeveloper() throws Exception {
        // Not logged in, so the API answers 401.
        BillingClient.setPurchase("bc.oneyear", "tok-failed");
        PremiumPurchaseActivity activity = openScreen();
        activity.findViewById(R.id.purchase_btn).performClick();
        // The first Sync Error must offer Try Again and start nothing; pressing it must show a new
        // Sync Error dialog, whose negative button opens a mailto link carrying the SKU and the
        // token.
        MaterialDialog error = waitForSyncError(null);
        assertEquals("Try Again", error.getActionButton(DialogAction.POSITIVE).getText().toString());
        assertEquals(null, Shadows.shadowOf(activity).peekNextStartedActivity());

        error.getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog retried = waitForSyncError(error);

        retried.getActionButton(DialogAction.NEGATIVE).performClick();
        Intent mail = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        String uri = mail.getData().toString();
        assertTrue(uri, uri.startsWith("mailto:") && uri.contains("bc.oneyear") && uri.contains("tok-failed"));
    }

    /**
     * Builds and starts the screen, then waits until the pager has an adapter with a third card,
     * because the cards may not exist yet when setup returns.
     */
    private static PremiumPurchaseActivity openScreen() throws Exception {
        PremiumPurchaseActivity activity = Robolectric.buildActivity(PremiumPurchaseActivity.class).setup().get();
        TestSupport.waitFor(() -> {
            ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
            return pager.getAdapter() != null && ((SubscriptionPagerAdapter) pager.getAdapter()).getCardView(2) != null;
        });
        return activity;
    }

    /**
     * Takes, and so consumes, the next started intent and checks that it targets SplashActivity.
     */
    private static void assertStartedSplash(PremiumPurchaseActivity activity) {
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Waits for a showing MaterialDialog titled Sync Error that is not previous, so a retry counts
     * only once a new dialog has replaced the old one; with null as previous, any such dialog will
     * do.
     */
    private static MaterialDialog waitForSyncError(Dialog previous) throws Exception {
        TestSupport.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != previous && d instanceof MaterialDialog && d.isShowing()
                    && "Sync Error".equals(((MaterialDialog) d).getTitleView().getText().toString());
        });
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotSame(previous, dialog);
        return dialog;
    }

    private static void assertCard(CardView card, String duration, String saving, String description) {
        assertEquals(duration, text(card, R.id.duartionTextView));
        assertEquals(saving, text(card, R.id.savingTextView));
        assertEquals(description, text(card, R.id.descriptionTextView));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void assertCardState(CardView card, float scale, float elevation) {
        // Both scale axes must match within 1e-4, and the card elevation within 1e-3.
        assertEquals(scale, card.getScaleX(), 1e-4f);
        assertEquals(scale, card.getScaleY(), 1e-4f);
        assertEquals(elevation, card.getCardElevation(), 1e-3f);
    }

    @SuppressWarnings("unchecked")
    private static CardScaleListener registeredListener(ViewPager pager) throws Exception {
        // ViewPager keeps its page-change listeners in the private field mOnPageChangeListeners,
        // so they are read by reflection to find the one the screen registered.
        Field field = ViewPager.class.getDeclaredField("mOnPageChangeListeners");
        field.setAccessible(true);
        for (Object listener : (List<Object>) field.get(pager)) {
            if (listener instanceof CardScaleListener) {
                return (CardScaleListener) listener;
            }
        }
        // Fails the test when the screen registered no CardScaleListener on the pager.
        throw new AssertionError("no CardScaleListener on the pager");
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static void logInNewUser() throws Exception {
        AccountManager am = AccountManager.getInstance(context());
        String email = "premium-" + UUID.randomUUID() + "@test.example";
        assertEquals("ok", call(cb -> am.register("Premium Tester", email, "secret1", "secret1", cb)));
        assertEquals("ok", call(cb -> am.login(email, "secret1", cb)));
    }

    /**
     * Lets a lambda stand for any AccountManager method that takes a Callback.
     */
    private interface Call {
        void run(AccountManager.Callback callback);
    }

    /** Runs an account call and waits for its answer: "ok" or "error <code>". */
    private static String call(Call call) throws Exception {
        // The AtomicReference carries the answer from whichever thread runs the callback to the
        // waiting test thread; null means no answer has come yet.
        AtomicReference<String> result = new AtomicReference<>();
        call.run(new AccountManager.Callback() {
            @Override
            public void onSuccess() {
                result.set("ok");
            }

            @Override
            public void onError(int code, String message) {
                // Only the numeric code is kept: for example, a 401 answer becomes "error 401" and
                // the message is dropped.
                result.set("error " + code);
            }
        });
        TestSupport.waitFor(() -> result.get() != null);
        return result.get();
    }
}
