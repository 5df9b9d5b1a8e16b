/*
 * Holds the start screen until startup data is read and an ad has had its chance, then opens
 * HomeActivity. The consent check starts the chain: the update and rate records are read, and each
 * success reads the default server into AppSession and calls showAdOrProceed. proceedIfReady(0)
 * opens the home screen only once canProceed is true, which is set by an ad closing or failing, by
 * ads being disabled, by onResume after the ad timed out, or by the 30-second delayRunnable; a
 * nonzero code instead schedules a 30-second retry. goToHome sets navigated and removes both
 * runnables so that a late one cannot open the home screen again.
 */
package com.altetia.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.altetia.app.FeatureFlags;
import com.altetia.app.R;
import com.altetia.app.ads.AdConsentManager;
import com.altetia.app.firebase.DatabaseReferences;
import com.altetia.app.firebase.TopicSubscriber;
import com.altetia.app.model.FirebaseServer;
import com.altetia.app.model.Rate;
import com.altetia.app.model.Server;
import com.altetia.app.model.Update;
import com.altetia.app.util.Logger;

import de.blinkt.openvpn.api.AccountManager;
import de.blinkt.openvpn.api.AppSession;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity
{
    DatabaseReference serverRef;
    DatabaseReference updateRef;
    DatabaseReference rateRef;

    private final String logTag = SplashActivity.class.getSimpleName();
    private InterstitialAd interstitialAd;
    /**
     * This is the only flag proceedIfReady checks before navigating, and nothing in this class
     * sets it back to false.
     */
    private boolean canProceed = false;
    private boolean serverLoaded = false;
    private boolean updateLoaded = false;
    private Handler mainHandler = new Handler();
    private Handler delayHandler = new Handler();
    /**
     * Lets scheduleTimeout post timeoutRunnable only once, however many reads fail.
     */
    private boolean timeoutScheduled = false;
    private boolean navigated = false;
    private Timer adTimer;
    /**
     * Becomes true when the 60-second timer fires, when the activity pauses, or when ads are off;
     * after that a late onAdLoaded no longer shows the ad, and onResume proceeds instead.
     */
    private boolean adTimedOut;
    private TextView versionText;
    /**
     * Posted by scheduleTimeout after a read error; it marks both loads done and installs a demo
     * server if needed, but navigates only if canProceed is already true.
     */
    private Runnable timeoutRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            updateLoaded = true;
            serverLoaded = true;
            loadDemoServerIfMissing();
            if (navigated) return;
            proceedIfReady(0);
        }
    };

    /**
     * Posted from onCreate with a 30000 ms (30 s) delay, so canProceed becomes true even when no
     * ad callback ever arrives.
     */
    private Runnable delayRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            canProceed = true;
            loadDemoServerIfMissing();
            if (navigated) return;
            proceedIfReady(0);
        }
    };

    /**
     * Falls back to a demo server when none has been selected yet.
     */
    private void loadDemoServerIfMissing()
    {
        // Acts only when AppSession.getInstance().getSelectedServer() returns null. A failure while building the demo is logged and
        // ignored.
        if (AppSession.getInstance().getSelectedServer() == null)
        {
            try
            {
                // Server.buildDemo's result becomes the selected server; fetchServer replaces it
                // later if the default server read succeeds.
                Server demo = Server.buildDemo();
                AppSession.getInstance().setSelectedServer(demo);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    /**
     * The reads start only after the consent check reports back, whichever choice it reports.
     */
    AdConsentManager.ConsentCallback consentCallback =new AdConsentManager.ConsentCallback(){
        @Override
        public void onConsentResult(boolean personalizedAds){
            fetchUpdateAndRate();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TopicSubscriber.subscribe("message_secugen");
        // The fullscreen flag and the no-title feature are both set before setContentView, which
        // requestWindowFeature requires.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        versionText = findViewById(R.id.textVersion);
        versionText.setText("Version: 1.1.2");
        delayHandler.postDelayed(delayRunnable, 30000);

        serverRef = DatabaseReferences.getDefaultServerRef();
        updateRef = DatabaseReferences.getCheckRef();
        rateRef = DatabaseReferences.getRateRef();
        // Called before any read so that a selected server exists even if every read fails.
        loadDemoServerIfMissing();
        // Login, purchase and coupon come back here, so the signed-in user's info is read anew.
        AccountManager accountManager = AccountManager.getInstance(this);
        // loadUser's callbacks are empty, so its outcome neither holds up nor changes this screen.
        if (accountManager.isLoggedIn()) accountManager.loadUser(new AccountManager.Callback()
        {
            @Override
            public void onSuccess()
            {
            }

            @Override
            public void onError(int code, String message)
            {
            }
        });

        // The callback is attached before checkConsent runs, so the consent answer reaches
        // fetchUpdateAndRate.
        new AdConsentManager(this).withCallback(consentCallback).checkConsent();
    }

    private void fetchUpdateAndRate()
    {
        // The update and rate listeners each call fetchServer and showAdOrProceed on success, so
        // both of these can run twice; only the first showAdOrProceed starts an ad.
        updateRef.addListenerForSingleValueEvent(new ValueEventListener()
        {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                try
                {
                    // If getValue or setUpdate throws, the catch only logs, so fetchServer and
                    // showAdOrProceed are skipped for this record; the rate listener or
                    // delayRunnable still moves things on.
                    Update update = dataSnapshot.getValue(Update.class);
                    AppSession.getInstance().setUpdate(update);
                    FeatureFlags.showAdOnConnect = false;
                    fetchServer();
                    showAdOrProceed();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {
                FeatureFlags.showAdOnConnect = true;
                // proceedIfReady treats any nonzero code alike and schedules the 30-second timeout
                // instead of navigating; showAdOrProceed still gives an ad its chance.
                proceedIfReady(404);
                showAdOrProceed();
            }
        });
        rateRef.addListenerForSingleValueEvent(new ValueEventListener()
        {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                try
                {
                    Rate rate = dataSnapshot.getValue(Rate.class);
                    AppSession.getInstance().setRate(rate);
                    FeatureFlags.showAdOnConnect = false;
                    fetchServer();
                    showAdOrProceed();

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {
                FeatureFlags.showAdOnConnect = true;
                proceedIfReady(404);
                showAdOrProceed();
            }
        });

    }

    private void fetchServer()
    {
        serverRef.addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                try
                {
                    FirebaseServer firebaseServer = dataSnapshot.getValue(FirebaseServer.class);
                    // Overwrites the demo server set in onCreate; a parse failure keeps the server
                    // that was already selected.
                    Server server = new Server(firebaseServer);
                    AppSession.getInstance().setSelectedServer(server);
                    serverLoaded = true;
                    updateLoaded = true;
                    // canProceed still decides here; if the ad has not finished, navigation waits
                    // for its callback.
                    proceedIfReady(0);
                }
                catch (Exception e)
                {
                    e.printStackTrace();

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {
                // A cancelled server read falls back to the timeout, with whatever server is
                // already selected.
                proceedIfReady(404);
            }
        });

    }

    private void showAdOrProceed()
    {
        // When AdActivity.show returns true this method stops, and navigation then waits on that
        // callback setting canProceed.
        if (AdActivity.show(this, new AdActivity.AdCallback()
        {
            @Override
            public void onAdClosed()
            {
                canProceed = true;
                proceedIfReady(0);
            }
        }))
        {
            return;
        }
        if (interstitialAd != null) return;
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                // An ad that loads after the timeout or a pause is not shown; one that loads in
                // time cancels the timer so that adTimedOut is not flipped while the ad is
                // displayed.
                if (! adTimedOut) {
                    adTimer.cancel();
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                Logger.verbose(logTag, "Ads Loading Failed with error code " + errorCode);
                canProceed = true;
                proceedIfReady(0);
            }

            @Override
            public void onAdClosed()
            {
                super.onAdClosed();
                canProceed = true;
                proceedIfReady(0);
            }

            @Override
            public void onAdClicked()
            {
                super.onAdClicked();
            }
        });
        // With ads off no request is made, and canProceed is set without calling proceedIfReady;
        // the next proceedIfReady(0), such as the one from fetchServer's success, navigates.
        if (FeatureFlags.adsEnabled) {
            AdRequest adRequest = AdConsentManager.withConsentExtras(new AdRequest.Builder()).build();
            interstitialAd.loadAd(adRequest);
            Logger.verbose(logTag, "Add Listener Added");
            adTimer = new Timer();
            // The 60*1000 ms (60 s) timer only sets adTimedOut on the Timer's own thread; it never
            // navigates by itself.
            adTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    adTimedOut = true;
                }
            }, 60*1000);
        } else{
            adTimedOut = true;
            canProceed = true;
        }
    }

    private void goToHome()
    {
        navigated = true;
        try
        {
            delayHandler.removeCallbacks(delayRunnable);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            mainHandler.removeCallbacks(timeoutRunnable);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The intent flags clear the existing task so HomeActivity starts as the root of a new
        // one.
        finish();
        Intent mainIntent = new Intent(SplashActivity.this, HomeActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);

    }

    @Override
    public void onPause()
    {
        // Leaving the screen cancels the ad timer and counts as a timeout, so an ad that loads
        // while the user is away is not shown, and onResume proceeds on return.
        if (adTimer != null) adTimer.cancel();
        adTimedOut = true;
        super.onPause();
    }

    @Override
    public void onResume()
    {

        super.onResume();
        try
        {
            // On resume an ad managed by AdActivity takes priority; when it closes it calls
            // proceedIfReady(0) without setting canProceed here.
            if (AdActivity.show(this, new AdActivity.AdCallback()
            {
                @Override
                public void onAdClosed()
                {
                    proceedIfReady(0);
                }
            })) return;
            // A loaded but unshown interstitial is shown now; otherwise the screen proceeds once
            // the ad has timed out. On the first onResume neither holds, because no interstitial
            // exists yet and adTimedOut starts false.
            if (interstitialAd != null && interstitialAd.isLoaded()) interstitialAd.show();
            else if (adTimedOut) {
                canProceed = true;
                proceedIfReady(0);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Removing both runnables keeps them from running against a destroyed activity.
        delayHandler.removeCallbacks(delayRunnable);
        mainHandler.removeCallbacks(timeoutRunnable);
        super.onDestroy();
    }

    private void scheduleTimeout()
    {
        if (timeoutScheduled)
        {
            return;
        }
        // The 30 * 1000 ms (30 s) delay counts from the first failure, not the last.
        mainHandler.postDelayed(timeoutRunnable, 30 * 1000);
        timeoutScheduled = true;
    }

    private void proceedIfReady(int statusCode)
    {

        // Example: onCancelled passes 404, so the timeout is scheduled; 30 s later timeoutRunnable
        // calls proceedIfReady(0), which navigates if canProceed is true by then.
        if (statusCode == 0)
        {
            // A splash that is already finishing, by goToHome or by Back, opens no home screen.
            if (canProceed && !isFinishing()) goToHome();
        } else
        {
            scheduleTimeout();
        }
    }

}
