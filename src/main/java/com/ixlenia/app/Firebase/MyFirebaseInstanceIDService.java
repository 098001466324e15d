/*
 * Records the FCM registration token through DataManager.setDeviceToken each time it is refreshed,
 * and on a refresh with no "push_status" preference stores "1" and subscribes to
 * Global.PUSH_TOPIC.
 */
package com.ixlenia.app.Firebase;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixlenia.app.Global;
import com.ixlenia.app.include.SharedPreferencesManager;
import com.ixlenia.app.session.DataManager;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onTokenRefresh() {
    	String refreshedToken = FirebaseInstanceId.getInstance().getToken();
    	
    	// The preference is a once-only marker: a later refresh finds the key and skips the
    	// subscription.
    	if(!SharedPreferencesManager.contains(this, "push_status")){
        	SharedPreferencesManager.putString(this, "push_status", "1");
            FirebaseMessaging.getInstance().subscribeToTopic(Global.PUSH_TOPIC);
        }
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String refreshedToken) {
        DataManager.setDeviceToken(refreshedToken); 
    }
}
