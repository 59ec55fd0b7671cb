// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (com.google.firebase:firebase-messaging,
// which the registry refused here): with no messaging server, the token is an id made once per
// process.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging
{
	private static final FirebaseMessaging instance = new FirebaseMessaging();

	private final String token = UUID.randomUUID().toString();

	public static FirebaseMessaging getInstance()
	{
		return instance;
	}

	public Task<String> getToken()
	{
		return Tasks.forResult(token);
	}
}
