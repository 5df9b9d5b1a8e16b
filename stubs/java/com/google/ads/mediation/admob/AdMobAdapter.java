// Stand-in for the AdMob mediation adapter (the real ads SDK is not served here).
// Used only as a key for network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
