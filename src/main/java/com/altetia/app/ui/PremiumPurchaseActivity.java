/*
 * Sells one of three Play Billing subscriptions and records the purchase on the user's account.
 * onCreate opens the billing connection; once it is set up, the details for "bc.oneyear",
 * "bc.sixmo" and "bc.thirty" are queried, and setupPlans builds one pager page per plan with its
 * store price. The purchase button maps the visible page to a SKU and launches the billing flow,
 * whose result arrives in onPurchasesUpdated through the listener given to the client. A
 * successful purchase goes to AccountManager.syncSubscription and a user cancel goes to
 * cancelSubscription; both log the user out on success and offer a retry dialog on error.
 */
package com.altetia.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.altetia.app.R;
import com.altetia.app.adapter.SubscriptionPagerAdapter;
import com.altetia.app.adapter.SubscriptionPlan;
import com.altetia.app.cards.CardScaleListener;

import de.blinkt.openvpn.api.AccountManager;

import java.util.ArrayList;
import java.util.List;

public class PremiumPurchaseActivity extends BaseActivity implements PurchasesUpdatedListener
{

    /**
     * Built and connected in connectBilling and released in onDestroy; every SKU query and
     * purchase flow goes through this one client.
     */
    private BillingClient billingClient;
    private Button purchaseButton;
    /**
     * Assigned only by setupPlans, which runs after the SKU details answer arrives.
     */
    private ViewPager planPager;
    private CardScaleListener planTransformer;
    private SubscriptionPagerAdapter planAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_purchase);

        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle("Premium Subscriptions");
        purchaseButton = findViewById(R.id.purchase_btn);
        // connectBilling runs before setupPurchaseButton; the click listener reads planPager only
        // when the button is pressed, not when the listener is attached.
        connectBilling();
        setupPurchaseButton();

    }





    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


    @Override
    protected void onDestroy()
    {
        // endConnection closes the link to the billing service that startConnection opened.
        billingClient.endConnection();
        super.onDestroy();
    }

    void setupPurchaseButton()
    {
        purchaseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // logoutEnabled goes false as the flow starts; each sync or cancel callback sets
                // it back to true.
                logoutEnabled = false;

                String selectedSKU = "";
                // Page order matches setupPlans, which adds the year plan first: page 0 buys
                // "bc.oneyear", page 1 "bc.sixmo" and page 2 "bc.thirty". Any other index leaves
                // the SKU empty.
                switch (planPager.getCurrentItem())
                {
                    case 0:
                        selectedSKU = "bc.oneyear";
                        break;
                    case 1:
                        selectedSKU = "bc.sixmo";
                        break;
                    case 2:
                        selectedSKU = "bc.thirty";
                        break;
                }

                // Type "subs" marks a subscription purchase; the outcome comes back in
                // onPurchasesUpdated, not here.
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSku(selectedSKU)
                        .setType("subs")
                        .build();
                billingClient.launchBillingFlow(PremiumPurchaseActivity.this, flowParams);
            }
        });
    }

    private void setupPlans(List<SkuDetails> skuDetails)
    {
        planPager = findViewById(R.id.viewPager);
        planAdapter = new SubscriptionPagerAdapter();

        // A plan gets a description only when the store returned its SKU; a SKU missing from the
        // list leaves that plan without one set here.
        SubscriptionPlan plan1 = new SubscriptionPlan("1 Month", 0);
        SubscriptionPlan plan2 = new SubscriptionPlan("6 Month", 20);
        SubscriptionPlan plan3 = new SubscriptionPlan("1 Year", 30);
        for (SkuDetails details : skuDetails)
        {
            String sku = details.getSku();
            String price = details.getPrice();

            // Example: a SkuDetails with SKU "bc.thirty" and price "$4.99" sets plan1's text to
            // "You will be charged $4.99 monthly."
            if ("bc.thirty".equals(sku))
                plan1.setDescription("You will be charged " + price + " monthly.");
            else if ("bc.sixmo".equals(sku))
                plan2.setDescription("You will be charged " + price + " after each 6 months.");
            else if ("bc.oneyear".equals(sku))
                plan3.setDescription("You will be charged " + price + " annually.");

        }

        // The plans are added in reverse of creation so the year plan becomes page 0, the order
        // the purchase button's switch expects.
        planAdapter.addSubscription(plan3);
        planAdapter.addSubscription(plan2);
        planAdapter.addSubscription(plan1);

        // The transformer gets both the pager and the adapter, and it is attached only after the
        // adapter is set on the pager.
        planTransformer = new CardScaleListener(planPager, planAdapter);
        planPager.setAdapter(planAdapter);
        planPager.setPageTransformer(false, planTransformer);
        // A limit of 3 with three pages keeps every plan page in memory while the user swipes.
        planPager.setOffscreenPageLimit(3);
        planTransformer.setScaled(true);
    }

    void connectBilling()
    {
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .content("Loading. Please wait...").progress(true, 0)
                .progressIndeterminateStyle(true)
                .show();

        // setListener(this) routes every purchase result to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished(int responseCode)
            {
                // A connection that fails to set up closes the dialog and shows a toast but leaves
                // the screen open without plans, unlike a failed details query, which finishes the
                // screen.
                if (responseCode == BillingClient.BillingResponse.OK)
                {
                    // The BillingClient is ready
                    List<String> skuList = new ArrayList<>();
                    // These are the same three SKUs that setupPlans and the purchase button use.
                    skuList.add("bc.oneyear");
                    skuList.add("bc.sixmo");
                    skuList.add("bc.thirty");

                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType("subs");

                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener()
                    {
                        @Override
                        public void onSkuDetailsResponse(int responseCode, List<SkuDetails> list)
                        {
                            // A non-null empty list still counts as success: setupPlans builds all
                            // three pages, none of them with a price.
                            if (responseCode == BillingClient.BillingResponse.OK && list != null)
                            {
                                dialog.dismiss();
                                setupPlans(list);

                            } else
                            {
                                Toast.makeText(PremiumPurchaseActivity.this, "Unable to Connect Play Services", Toast.LENGTH_LONG).show();

                                finish();
                            }
                        }
                    });
                } else
                {
                    dialog.dismiss();
                    Toast.makeText(PremiumPurchaseActivity.this, "Enable To connect Play Services", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onBillingServiceDisconnected()
            {
                // Google play billing is disconnected

            }
        });
        // Called right after startConnection returns; its result is not used here.
        billingClient.queryPurchases("subs");

    }


    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases)
    {
        // Each purchase is synced on its own, so several purchases open several progress dialogs
        // and sync requests at once.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null)
        {

            for (Purchase purchase : purchases)
            {
                syncSubscription(purchase.getSku(), purchase.getPurchaseToken());
            }
        }

        else if (responseCode == BillingClient.BillingResponse.USER_CANCELED)
        {
            // A user cancel of the billing flow leads to an account-side cancellation; any other
            // error code is ignored.
            cancelSubscription();
        }
    }

    /**
     * The sku and token stay captured by the error dialog, so Try Again resends the same pair and
     * the email path includes them.
     */
    private void syncSubscription(String sku, String token)
    {

        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .content("Final Step.. Updating User Info..").progress(true, 0)
                .progressIndeterminateStyle(true)
                .show();
        // On success the dialog closes, logoutEnabled is set true and logout() ends the session.
        AccountManager.getInstance(this).syncSubscription(sku, token, new AccountManager.Callback()
        {
            @Override
            public void onSuccess()
            {
                dialog.dismiss();
                logoutEnabled = true;
                Toast.makeText(PremiumPurchaseActivity.this, "Premium Activated Successfully", Toast.LENGTH_LONG).show();
                logout();
            }

            @Override
            public void onError(int i, String s)
            {
                new MaterialDialog.Builder(PremiumPurchaseActivity.this)
                        .title("Sync Error")
                        .content("Unable to synchronize the subscription. Please check your internet connection.")
                        .cancelable(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback()
                        {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction)
                            {
                                // Retrying calls this method again, which opens a new progress
                                // dialog and sends a new sync request.
                                syncSubscription(sku, token);
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback()
                        {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction)
                            {
                                sendFailureEmail(sku, token);
                            }
                        })
                        .positiveText("Try Again")
                        .negativeText("Email to Developer")
                        .show();
                // The progress dialog is dismissed after the error dialog is shown, so only the
                // error dialog with its two choices stays on screen.
                dialog.dismiss();
                logoutEnabled = true;
                Toast.makeText(PremiumPurchaseActivity.this, "Post Failed!", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void cancelSubscription()
    {
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .content("Cancelling now...").progress(true, 0)
                .progressIndeterminateStyle(true)
                .show();
        // Follows the same pattern as syncSubscription: a progress dialog, then the account call,
        // then logout on success or a retry dialog on error.
        AccountManager.getInstance(this).cancelSubscription(new AccountManager.Callback()
        {
            @Override
            public void onSuccess()
            {

                dialog.dismiss();
                logoutEnabled = true;
                Toast.makeText(PremiumPurchaseActivity.this, "You've canceled premium account", Toast.LENGTH_LONG).show();
                logout();
            }

            @Override
            public void onError(int i, String s)
            {
                dialog.dismiss();
                new MaterialDialog.Builder(PremiumPurchaseActivity.this)
                        .title("Sync Error")
                        .content("Unable to cancel the subscription. Please check your internet connection.")
                        .cancelable(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback()
                        {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction)
                            {
                                cancelSubscription();
                            }
                        })
                        .negativeText("Close").positiveText("Try Again")
                        .show();
                logoutEnabled = true;
                Toast.makeText(PremiumPurchaseActivity.this, "Failed cancelling", Toast.LENGTH_LONG).show();

            }
        });
    }


    public void sendFailureEmail(String sku, String token)
    {
        // The body carries the user's email, the SKU and the purchase token so the receiver can
        // identify the failed purchase.
        String content = "Note: Please don't change the details\n" + "User Subscription failed. \n" +
                " User Email: " + AccountManager.getInstance(this).getUserEmail() + "\n" +
                "PurchaseSKU: " + sku + "\n" + "PurchaseToken: " + token;
        Intent email = new Intent(Intent.ACTION_VIEW);

        // ACTION_VIEW on a mailto URI hands the message to a mail app, with recipient, subject and
        // body passed as query parameters.
        email.setData(Uri.parse("mailto:" + "?to=developer@app.example" + "&subject=" + "Subscription Sync failed" + "&body=" + content));
        startActivity(email);

    }

}
