// Stand-in for the Play billing client (the real library is not served here).
// It answers unpaid: a purchase succeeds only for a SKU a test set with setPurchase.
// Prices come from the JSON file named by system property "billing.skus".
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    private static final Map<String, String> PURCHASES = new HashMap<String, String>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;

        private BillingResponse() {
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static void setPurchase(String sku, String purchaseToken) {
        synchronized (PURCHASES) {
            if (purchaseToken == null) {
                PURCHASES.remove(sku);
            } else {
                PURCHASES.put(sku, purchaseToken);
            }
        }
    }

    /**
     * Always reports OK without connecting to any service, and never calls
     * onBillingServiceDisconnected, unlike the real client.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        Map<String, String> prices = readPrices();
        final List<SkuDetails> found = new ArrayList<SkuDetails>();
        for (String sku : params.getSkusList()) {
            String price = prices.get(sku);
            if (price != null) {
                found.add(new SkuDetails(sku, price, params.getSkuType()));
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(BillingResponse.OK, found);
            }
        });
    }

    /**
     * Returns OK at once and only posts the outcome; no purchase screen is shown, unlike the real
     * client, and a SKU with no preset token is reported as USER_CANCELED.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String sku = params.getSku();
        final String token;
        synchronized (PURCHASES) {
            token = PURCHASES.get(sku);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (token != null) {
                    List<Purchase> purchases = new ArrayList<Purchase>();
                    purchases.add(new Purchase(sku, token));
                    listener.onPurchasesUpdated(BillingResponse.OK, purchases);
                } else {
                    listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
                }
            }
        });
        return BillingResponse.OK;
    }

    /**
     * Always an empty list here; the real client reports the purchases the account owns.
     */
    public List<Purchase> queryPurchases(String skuType) {
        return new ArrayList<Purchase>();
    }

    /**
     * Empty here; the real client releases its service connection.
     */
    public void endConnection() {
    }

    private static Map<String, String> readPrices() {
        File file = new File(System.getProperty("billing.skus", "stubs/skus.json"));
        if (!file.isFile()) {
            return Collections.emptyMap();
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            Map<String, String> prices = new Gson().fromJson(reader,
                    new TypeToken<Map<String, String>>() { }.getType());
            return prices == null ? Collections.<String, String>emptyMap() : prices;
        } catch (IOException e) {
            return Collections.emptyMap();
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
