/*
 * Decides whether ads may be personalized by asking the consent SDK for the user's status and,
 * when it is unknown and the location is in the EEA or unknown, loading and showing a consent
 * form. Each outcome is reported through the callback set by withCallback, which must be set
 * before checkConsent because the reporting branches call it. The decision is also kept in a
 * static flag that withConsentExtras reads when building ad requests, so every instance and
 * request shares the latest result.
 */
package com.altetia.app.ads;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import java.net.MalformedURLException;
import java.net.URL;

public class AdConsentManager {

  /**
   * Starts true, so requests built before any consent check carry no non-personalized extras.
   */
  private static boolean personalizedAds = true;
  private ConsentForm consentForm;
  private ConsentCallback callback;
  private Context context;

  public AdConsentManager(Context context) {
    this.context = context;
  }

  public AdConsentManager withCallback(ConsentCallback callback) {
    this.callback = callback;
    return this;
  }

  public void checkConsent() {
    ConsentInformation consentInformation = ConsentInformation.getInstance(context);
    String[] publisherIds = {"pub-0000000000000000"};
    consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
      @Override
      public void onConsentInfoUpdated(ConsentStatus consentStatus) {
        switch (consentStatus) {
          case PERSONALIZED:
            Log.d("AdConsent", "Showing Personalized ads");
            enablePersonalizedAds();
            break;

          case NON_PERSONALIZED:
            Log.d("AdConsent", "Showing Non-Personalized ads");
            disablePersonalizedAds();
            break;

          case UNKNOWN:
            Log.d("AdConsent", "Requesting Consent");

            // Outside the EEA an unknown status is treated as consent to personalized ads;
            // otherwise the form is built and loaded, and it shows itself once loading finishes.
            if (ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
              buildConsentForm();
            } else {
              enablePersonalizedAds();
            }

            break;
            default :
                // Any status not handled above reports personalized ads without changing the
                // static flag.
                callback.onConsentResult(true);
        }
      }

      @Override
      public void onFailedToUpdateConsentInfo(String errorDescription) {
        // When the status lookup fails, the callback is told personalized ads and the static flag
        // is left as it was.
        callback.onConsentResult(true);
      }
    });
  }

  private void buildConsentForm() {
    URL privacyUrl = null;
    try {
      privacyUrl = new URL("https://vpn-provider.example/privacy.html");
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }
    // The form offers personalized, non-personalized and ad-free choices; load() runs
    // asynchronously and onConsentFormLoaded then calls showConsentForm.
    consentForm = new ConsentForm.Builder(context, privacyUrl)
        .withListener(new ConsentFormListener() {
          @Override
          public void onConsentFormLoaded() {
            Log.d("AdConsent", "Requesting Consent: onConsentFormLoaded");
            showConsentForm();
          }

          @Override
          public void onConsentFormOpened() {
            Log.d("AdConsent", "Requesting Consent: onConsentFormOpened");
          }

          @Override
          public void onConsentFormClosed(
              ConsentStatus consentStatus, Boolean userPrefersAdFree) {
            Log.d("AdConsent", "Requesting Consent: onConsentFormClosed");
            // Choosing ad-free builds and loads a new form, so the choices are shown again instead
            // of the callback being called.
            if (userPrefersAdFree) {
              buildConsentForm();
                Log.d("AdConsent", "Requesting Consent: User prefers AdFree");
            } else {
                Log.d("AdConsent", "Requesting Consent: Requesting consent again");
              switch (consentStatus) {
                case PERSONALIZED:
                  enablePersonalizedAds();
                  break;

                case NON_PERSONALIZED:
                  disablePersonalizedAds();
                  break;

                case UNKNOWN:
                  // An unknown status after closing also reopens the form.
                  buildConsentForm();
                  break;
                  default :
                      callback.onConsentResult(true);
              }
            }
          }

          @Override
          public void onConsentFormError(String errorDescription) {
            Log.d("AdConsent", "Requesting Consent: onConsentFormError. Error - " + errorDescription);
              callback.onConsentResult(true);
          }
        })
        .withPersonalizedAdsOption()
        .withNonPersonalizedAdsOption()
        .withAdFreeOption()
        .build();

    consentForm.load();
  }

  private void enablePersonalizedAds() {
      // Both helpers set the shared flag before notifying the callback, so a request built inside
      // the callback already sees the new value.
      personalizedAds = true;
      AdConsentManager.this.callback.onConsentResult(true);
  }

  private void disablePersonalizedAds() {
      personalizedAds = false;
      AdConsentManager.this.callback.onConsentResult(false);
  }

  private static Bundle createNonPersonalizedExtras() {
    Bundle extras = new Bundle();
    // The npa extra set to "1" tells AdMob to serve non-personalized ads.
    extras.putString("npa", "1");
    return extras;
  }

  public static AdRequest.Builder withConsentExtras(AdRequest.Builder builder) {
    // Returns the builder unchanged when personalized ads are allowed, otherwise attaches the
    // non-personalized extras for the AdMob adapter.
    if(personalizedAds) {
      return builder;
    }
    return builder.addNetworkExtrasBundle(AdMobAdapter.class, AdConsentManager.createNonPersonalizedExtras());
  }

  private void showConsentForm() {
    if (consentForm == null) {
      Log.d("AdConsent", "Consent form is null");
    }
    if (consentForm != null) {
        Log.d("AdConsent", "Showing consent form");
        consentForm.show();
    } else {
        Log.d("AdConsent", "Not Showing consent form");
    }
  }

  public interface ConsentCallback {
    void onConsentResult(boolean personalizedAds);
  }
}
