/*
 * Handles Firebase instance ID token refreshes by fetching the new token; the returned value is
 * not stored or sent anywhere here.
 */
package com.altetia.app.firebase;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    public MyFirebaseInstanceIDService() {

    }

    @Override
    public void onTokenRefresh() {

        // Get updated InstanceID token.
        FirebaseInstanceId.getInstance().getToken();
    }
}
