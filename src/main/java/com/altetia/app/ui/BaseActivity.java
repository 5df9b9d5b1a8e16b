/*
 * Expires the session after the app stays in the background. Each onPause starts a six-second
 * timer that sets a static flag; onResume cancels the timer and, if the flag was already set,
 * returns to SplashActivity with the back stack cleared. The timer and flag are static, so moving
 * between activities that extend this class cancels the pending timer on the next onResume.
 */
package com.altetia.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import com.altetia.app.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends AppCompatActivity {
    protected Context context = this;

    protected static boolean sessionExpired;

    /**
     * While this is false, onPause starts no new timer.
     */
    protected static boolean logoutEnabled = true;
    private static Timer logoutTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cancelLogoutTimer();
        if (sessionExpired) {
            logout();
        }

    }

    protected void logout() {
        sessionExpired = false;
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // finishAffinity closes every activity of this task before SplashActivity starts, so Back
        // cannot return to the expired screens.
        ActivityCompat.finishAffinity(this);
        startActivity(intent);
        finish();
    }


    //region Logout timer setting

    protected void cancelLogoutTimer() {
        if (logoutTimer != null) {
            logoutTimer.cancel();
            Logger.info("Main", "cancel timer");
            logoutTimer = null;
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cancelLogoutTimer();

        if (logoutEnabled) {
            logoutTimer = new Timer();
            Logger.info("Main", "Invoking logout timer");
            logoutTimer.schedule(new LogoutTimerTask(), 6000);
        }
    }

    private class LogoutTimerTask extends TimerTask {

        @Override
        public void run() {
            sessionExpired = true;
        }

    }

    //endregion


}
