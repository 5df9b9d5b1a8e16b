// Stand-in for the AdMob reward item (the real ads SDK is not served here).
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
