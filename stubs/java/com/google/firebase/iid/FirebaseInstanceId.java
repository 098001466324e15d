package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for the push service's instance id: one random token for this install, made the first
 * time it is asked for.
 */
public class FirebaseInstanceId {
	private static final FirebaseInstanceId instance = new FirebaseInstanceId();
	private String token;

	public static FirebaseInstanceId getInstance() {
		return instance;
	}

	public synchronized String getToken() {
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
		}
		return token;
	}
}
