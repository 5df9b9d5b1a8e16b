/*
 * Shows the signed-in user's name, email and account type, and offers sign-out, coupon redemption
 * and, for non-premium accounts, a way to the purchase screen. loadProfile reads everything from
 * AccountManager once in onCreate, so the screen does not refresh while it is open. A successful
 * coupon sets logoutEnabled and logs the user out, as the purchase screen does; errors open a
 * retry dialog that resends the same code.
 */
package com.altetia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.altetia.app.R;

import de.blinkt.openvpn.api.AccountManager;

public class UserProfileActivity extends BaseActivity
{

    private TextView nameText;
    private TextView emailText;
    private RelativeLayout signOutButton;
    private RelativeLayout accountLayout;
    private LinearLayout premiumLayout;
    private TextView accountTypeText;
    private View premiumExpiryView;
    private TextView premiumExpiryText;
    private RelativeLayout couponButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle("My Account");
        nameText = findViewById(R.id.name_txt);
        emailText = findViewById(R.id.email_txt);
        signOutButton = findViewById(R.id.btn_signout);
        accountLayout = findViewById(R.id.relative_account);
        accountTypeText = findViewById(R.id.txt_account_type);
        premiumLayout = findViewById(R.id.activate_premium_linear);
        premiumExpiryView = findViewById(R.id.premium_expiry);
        premiumExpiryText = findViewById(R.id.txt_premium_expiry);
        couponButton = findViewById(R.id.button_coupon);
        // Runs after every view is found, because loadProfile writes to those views and may finish
        // the screen.
        loadProfile();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The up arrow finishes the screen; every other item goes to the superclass.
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

    private void loadProfile()
    {
        final AccountManager account = AccountManager.getInstance(this);
        // When account.isLoggedIn() is false, the login screen opens and this one finishes without wiring
        // up any button.
        if (account.isLoggedIn())
        {
            nameText.setText(account.getUserName());
            emailText.setText(account.getUserEmail());
            signOutButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Clearing the session and finishing returns to whatever screen opened this
                    // one; nothing here starts a login.
                    account.clearSession();
                    finish();
                }
            });
            couponButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    // The dialog accepts digits only and marks any input whose length is not
                    // exactly 6 in colorRed; the entered text is passed to purchaseCoupon as
                    // typed.
                    new MaterialDialog.Builder(context)
                            .title("Enter Coupon Code")
                            .inputType(InputType.TYPE_CLASS_NUMBER)
                            .inputRangeRes(6, 6, R.color.colorRed)
                            .input("6 digits coupon", null, new MaterialDialog.InputCallback()
                            {
                                @Override
                                public void onInput(MaterialDialog dialog, CharSequence input)
                                {
                                    String coupon = String.valueOf(input);
                                    purchaseCoupon(coupon);
                                }
                            }).show();
                }
            });
            // Premium accounts see the expiry row and lose the upgrade area; only non-premium
            // accounts get a click handler on accountLayout.
            if (account.hasActiveUser())
            {
                accountTypeText.setText("Premium");
                premiumLayout.setVisibility(View.GONE);
                premiumExpiryView.setVisibility(View.VISIBLE);
                // account.getFormattedDate() is shown exactly as returned; nothing here formats it.
                premiumExpiryText.setText(account.getFormattedDate());
            }
            else
            {
                accountLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Opens the purchase screen on top, with this screen left behind it.
                        startActivity(new Intent(UserProfileActivity.this, PremiumPurchaseActivity.class));
                    }
                });
            }
        }
        else
        {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    private void purchaseCoupon(final String coupon)
    {
        // The progress dialog stays up until either callback dismisses it.
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .content("Purchasing coupon...").progress(true, 0)
                .progressIndeterminateStyle(true)
                .show();
        AccountManager.getInstance(this).purchaseCoupon(coupon, new AccountManager.Callback()
        {
            @Override
            public void onSuccess()
            {
                dialog.dismiss();
                // logoutEnabled is set true before logout() is called.
                logoutEnabled = true;
                Toast.makeText(UserProfileActivity.this, "Premium Activated Successfully", Toast.LENGTH_LONG).show();
                logout();
            }

            @Override
            public void onError(int errorCode, String s)
            {
                dialog.dismiss();
                // Code 99 gets a message without the connection hint, and any other code suggests
                // checking the internet; both offer Try Again with the same coupon, and Close only
                // dismisses.
                if (errorCode == 99)
                {
                    new MaterialDialog.Builder(context)
                            .title("Sync Error")
                            .content("Unable to purchase coupon.")
                            .cancelable(false)
                            .onPositive(new MaterialDialog.SingleButtonCallback()
                            {
                                @Override
                                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction)
                                {
                                    // Retrying calls purchaseCoupon again with the captured final
                                    // coupon, which opens a new progress dialog.
                                    purchaseCoupon(coupon);
                                }
                            })
                            .positiveText("Try Again")
                            .negativeText("Close").show();
                }
                else
                {
                    new MaterialDialog.Builder(context)
                            .title("Sync Error")
                            .content("Unable to purchase coupon. Please check your internet connection.")
                            .cancelable(false)
                            .onPositive(new MaterialDialog.SingleButtonCallback()
                            {
                                @Override
                                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction)
                                {
                                    purchaseCoupon(coupon);
                                }
                            })
                            .positiveText("Try Again")
                            .negativeText("Close").show();
                }

                // Set after either dialog is shown, whichever error code arrived.
                logoutEnabled = true;
            }
        });
    }
}
