// Stand-in for the ads consent SDK form (the real SDK is not served here).
// The person's choice is kept statically (setChoice); default NON_PERSONALIZED.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {
    private static ConsentStatus choice = ConsentStatus.NON_PERSONALIZED;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final ConsentFormListener listener;

    private ConsentForm(Builder builder) {
        this.context = builder.context;
        this.listener = builder.listener;
    }

    public static void setChoice(ConsentStatus status) {
        choice = status;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConsentFormLoaded();
                }
            }
        });
    }

    /**
     * Shows nothing: it stores the preset choice as the consent status and reports opened, then
     * closed, at once with userPrefersAdFree false, unlike the real form, which waits for the
     * person.
     */
    public void show() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ConsentStatus picked = choice;
                ConsentInformation.getInstance(context).setConsentStatus(picked);
                if (listener != null) {
                    listener.onConsentFormOpened();
                    listener.onConsentFormClosed(picked, false);
                }
            }
        });
    }

    public static class Builder {
        private final Context context;
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public Builder withAdFreeOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
