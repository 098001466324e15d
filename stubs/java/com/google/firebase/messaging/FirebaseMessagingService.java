package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the push service's message receiver: a plain Service whose callbacks the host
 * calls with a message, as the push service would.
 */
public class FirebaseMessagingService extends Service {
	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	public void onMessageSent(String msgId) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
