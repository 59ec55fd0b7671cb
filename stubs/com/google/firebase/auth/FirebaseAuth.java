// Stand-in for Firebase Authentication's FirebaseAuth (com.google.firebase:firebase-auth), which no
// registry serves here: no one is signed in.
package com.google.firebase.auth;

public class FirebaseAuth
{
	private static final FirebaseAuth instance = new FirebaseAuth();

	public static FirebaseAuth getInstance()
	{
		return instance;
	}

	public FirebaseUser getCurrentUser()
	{
		return null;
	}
}
