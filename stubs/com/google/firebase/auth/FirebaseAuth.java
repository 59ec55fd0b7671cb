// Stand-in for Firebase Authentication's FirebaseAuth (com.google.firebase:firebase-auth), which no
// registry serves here: no one is signed in until the stand-in Google account's credential is
// given to signInWithCredential (a test's own sign-in); signOut signs out again.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth
{
	private static final FirebaseAuth instance = new FirebaseAuth();

	private volatile FirebaseUser currentUser;

	public static FirebaseAuth getInstance()
	{
		return instance;
	}

	public FirebaseUser getCurrentUser()
	{
		return currentUser;
	}

	/** Signs in the Google account whose ID token the credential holds (see GoogleAuthProvider). */
	public Task<AuthResult> signInWithCredential(AuthCredential credential)
	{
		if (credential.idToken == null)
			return Tasks.forException(new IllegalArgumentException("No ID token"));
		FirebaseUser user = new FirebaseUser(credential.idToken);
		currentUser = user;
		AuthResult result = () -> user;
		return Tasks.forResult(result);
	}

	public void signOut()
	{
		currentUser = null;
	}
}
