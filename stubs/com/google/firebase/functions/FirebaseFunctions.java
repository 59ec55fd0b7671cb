// Stand-in for Cloud Functions for Firebase's FirebaseFunctions (com.google.firebase:firebase-functions),
// which no registry serves here.
package com.google.firebase.functions;

public class FirebaseFunctions
{
	public static FirebaseFunctions getInstance(String region)
	{
		return new FirebaseFunctions();
	}

	public HttpsCallableReference getHttpsCallable(String name)
	{
		return new HttpsCallableReference(name);
	}
}
