/*
 * Application subclass that publishes itself through a static getter once onCreate runs, and hands
 * out one Volley request queue built on first use.
 */
package de.blinkt.openvpn.core;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The Application: keeps the instance for static helpers and one Volley queue for the API calls.
 */
public class App extends Application {

    /**
     * Stays null until onCreate, so static callers made before then get null.
     */
    private static App instance;
    private RequestQueue requestQueue;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Uses the application context, so the queue does not hold on to an activity.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // The tag lets callers cancel a group of requests through RequestQueue.cancelAll(tag).
        request.setTag(tag);
        getRequestQueue().add(request);
    }
}
