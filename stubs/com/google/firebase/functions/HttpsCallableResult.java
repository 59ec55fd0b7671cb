// Stand-in for Cloud Functions for Firebase's HttpsCallableResult (com.google.firebase:firebase-functions),
// which no registry serves here.
package com.google.firebase.functions;

public class HttpsCallableResult
{
	public Object getData()
	{
		return null;
	}
}
