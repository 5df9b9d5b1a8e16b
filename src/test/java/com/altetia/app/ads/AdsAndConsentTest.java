/*
 * Robolectric tests of the ad consent flow. They check how the stored consent status and the EEA
 * flag decide personalization and the "npa" extra on ad requests, that InterstitialVPN loads an
 * ad, shows it and finishes, and that AdActivity.show starts nothing in this setup.
 */
package com.altetia.app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import androidx.test.platform.app.InstrumentationRegistry;

import com.altetia.app.TestSupport;
import com.altetia.app.ui.AdActivity;
import com.altetia.app.ui.InterstitialVPN;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AdsAndConsentTest {
    private Application app;
    private ConsentInformation consent;

    /**
     * Each test starts from the same consent state: status UNKNOWN, outside the EEA, the form
     * answering NON_PERSONALIZED, and personalizedAds forced to true.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        TestSupport.setStatic(AdConsentManager.class.getName(), "personalizedAds", true);
        app = RuntimeEnvironment.getApplication();
        consent = ConsentInformation.getInstance(app);
        consent.setConsentStatus(ConsentStatus.UNKNOWN);
        consent.setLocationInEea(false);
        ConsentForm.setChoice(ConsentStatus.NON_PERSONALIZED);
    }

    /**
     * The lambda can only write into an effectively final holder, hence the one-element array.
     * Idling the main looper runs the queued callback. The method returns null if the callback
     * never fired.
     */
    private Boolean checkConsent() {
        final Boolean[] result = new Boolean[1];
        new AdConsentManager(app).withCallback(personalized -> result[0] = personalized).checkConsent();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    /**
     * Returns the AdMobAdapter extras of a request built through withConsentExtras, or null when
     * no extras were added for that adapter.
     */
    private static Bundle npaExtras() {
        return AdConsentManager.withConsentExtras(new AdRequest.Builder()).build()
                .getNetworkExtrasBundle(AdMobAdapter.class);
    }

    @Test
    public void storedStatusDecidesPersonalizationAndNpaExtra() {
        // A stored NON_PERSONALIZED status gives false and npa "1". PERSONALIZED gives true and no
        // extras bundle at all.
        consent.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        assertEquals(false, checkConsent());
        assertEquals("1", npaExtras().getString("npa"));

        consent.setConsentStatus(ConsentStatus.PERSONALIZED);
        assertEquals(true, checkConsent());
        assertNull(npaExtras());
    }

    @Test
    public void unknownStatusShowsFormOnlyInsideEea() {
        // With status UNKNOWN outside the EEA the result is true and the status stays UNKNOWN, so
        // the form's choice is never used.
        assertEquals(true, checkConsent());
        assertEquals(ConsentStatus.UNKNOWN, consent.getConsentStatus());

        // Inside the EEA the form's NON_PERSONALIZED choice is stored and returned as false.
        consent.setLocationInEea(true);
        assertEquals(false, checkConsent());
        assertEquals(ConsentStatus.NON_PERSONALIZED, consent.getConsentStatus());
        assertEquals("1", npaExtras().getString("npa"));

        // Resets the status to UNKNOWN, because the previous step stored NON_PERSONALIZED.
        consent.setConsentStatus(ConsentStatus.UNKNOWN);
        ConsentForm.setChoice(ConsentStatus.PERSONALIZED);
        assertEquals(true, checkConsent());
        assertNull(npaExtras());
    }

    @Test
    public void interstitialVpnShowsAdAfterConsentAndFinishes() throws Exception {
        // onCreate alone, so the looper is stepped by hand (the controller's lifecycle calls idle it)
        InterstitialVPN activity = Robolectric.buildActivity(InterstitialVPN.class).get();
        InstrumentationRegistry.getInstrumentation().callActivityOnCreate(activity, null);
        // Reads the private interstitialAd field to see when the ad object exists.
        Field field = InterstitialVPN.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        while (field.get(activity) == null) Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
        assertFalse(activity.isFinishing()); // the ad is still loading
        // Running the remaining tasks lets the load complete and the ad be shown.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        InterstitialAd ad = (InterstitialAd) field.get(activity);
        assertNotNull(ad);
        assertFalse(ad.isLoaded()); // loaded, then shown
        assertTrue(activity.isFinishing());
    }

    @Test
    public void houseAdIsNotShownWithoutAds() {
        // adChance is static, so the old value is restored in finally to keep it from leaking into
        // other tests even if an assertion fails.
        int chance = AdActivity.adChance;
        AdActivity.adChance = 1;
        try {
            assertFalse(AdActivity.show(app, () -> { }));
            assertNull(Shadows.shadowOf(app).getNextStartedActivity());
        } finally {
            AdActivity.adChance = chance;
        }
    }
}
