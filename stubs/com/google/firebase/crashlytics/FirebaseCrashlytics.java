// Stand-in for Firebase Crashlytics' FirebaseCrashlytics (com.google.firebase:firebase-crashlytics),
// which no registry serves here: it sends no report; messages and exceptions go to the log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics
{
	private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

	public boolean collectionEnabled;

	public static FirebaseCrashlytics getInstance()
	{
		return instance;
	}

	public void setCrashlyticsCollectionEnabled(boolean enabled)
	{
		collectionEnabled = enabled;
	}

	public void log(String message)
	{
		Log.d("FirebaseCrashlytics", message);
	}

	public void recordException(Throwable throwable)
	{
		Log.w("FirebaseCrashlytics", "non-fatal", throwable);
	}
}
