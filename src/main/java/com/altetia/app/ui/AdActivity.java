/*
 * Shows a full-screen house ad picked at random from a static list, at random odds. Callers use
 * show, which checks canShowAd, launches the activity and stores the callback in a static field.
 * onCreate binds the views and loads a random ad's image. A click on the close button, install
 * button or image finishes the activity and fires the callback; install and image also open the
 * ad's store link.
 */
package com.altetia.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.ads.InterstitialAd;
import com.altetia.app.R;
import com.altetia.app.util.DeviceUtils;
import com.altetia.app.util.ImageLoader;

import java.util.ArrayList;
import java.util.Random;

public class AdActivity extends Activity implements View.OnClickListener {

    private final static String TAG = "AdActivity";

    private InterstitialAd interstitialAd;
    protected ImageView adImageView;
    protected Button closeButton;
    protected Button installButton;

    private AdItem currentAd;
    public static int adChance;

    /**
     * Shared by all instances and by the static checks; nothing in this class adds entries, so
     * canShowAd stays false while the list is empty.
     */
    private static ArrayList<AdItem> ads = new ArrayList<>();

    public static boolean show(Context context, AdCallback callback) {
        boolean canShowAd = canShowAd();
        if (canShowAd) {
            Intent intent = new Intent(context, AdActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            AdActivity.callback = callback;
        }
        return canShowAd;
    }

    public interface AdCallback {
        void onAdClosed();
    }

    //region Local variables
    private static AdCallback callback;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.setContentView(R.layout.activity_ad);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        bindViews();

        loadRandomAd();
    }

    private void loadRandomAd() {
        try {
            int i = ads.size();
            // With an empty list, finish is only requested and execution goes on; nextInt(0) then
            // throws IllegalArgumentException, which the catch prints, leaving currentAd null so
            // no image is loaded.
            if (i == 0)
                finish();

            Random random = new Random();
            int rand = random.nextInt(i);
            currentAd = ads.get(rand);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (currentAd != null) {
            ImageLoader.loadImage(currentAd.imageUrl, adImageView);
        }
    }

    private void bindViews() {
        adImageView = findViewById(R.id.imageView);

        closeButton = findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(this);

        installButton = findViewById(R.id.buttonInstall);
        installButton.setOnClickListener(this);

        adImageView.setOnClickListener(this);
    }

    public static boolean canShowAd() {
        // adChance is the inverse probability: with adChance 4, nextInt(4) returns 0 to 3 and only
        // 0 passes, a one-in-four chance; zero or a negative value turns ads off.
        return ads != null && ads.size() > 0 && adChance > 0 && (new Random().nextInt(adChance) == 0);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.buttonClose) {
            finish();
            callback.onAdClosed();
        } else if (view.getId() == R.id.buttonInstall || view.getId() == R.id.imageView) {
            finish();
            callback.onAdClosed();
            DeviceUtils.openStoreListing(this, currentAd.linkUrl);
        }
    }

    @Override
    public void onBackPressed() {

    }

    static class AdItem {
        String imageUrl;
        String linkUrl;
    }

}
