/*
 * Shows a single interstitial ad in a full-screen, title-less activity. It first runs an
 * ad-consent check, then loads an ad in the consent callback, shows the ad once it loads, and
 * finishes itself when the ad closes or fails to load.
 */
package com.altetia.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.altetia.app.ads.AdConsentManager;

public class InterstitialVPN extends Activity{

	private InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features are set before super.onCreate, ahead of any content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);

		new AdConsentManager(this)
				.withCallback(new AdConsentManager.ConsentCallback() {
					@Override
					public void onConsentResult(boolean personalizedAds) {

						// The ad listener finishes once the ad closes or fails to load.
						loadInterstitial();

					}
				})
				.checkConsent();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	private void loadInterstitial(){
		// Built on the application context rather than on this activity.
		interstitialAd = new InterstitialAd(getApplicationContext());

		interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID_2");
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				interstitialAd.show();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				InterstitialVPN.this.finish();
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				InterstitialVPN.this.finish();
			}

			@Override
			public void onAdClicked() {
				super.onAdClicked();
			}
		});
		// The request carries the consent extras, like every other ad request here.
		interstitialAd.loadAd(AdConsentManager.withConsentExtras(new AdRequest.Builder()).build());
	}
}
