// Stand-in for Cloud Functions for Firebase's HttpsCallableReference (com.google.firebase:firebase-functions),
// which no registry serves here: no functions server is reachable, so every call fails.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class HttpsCallableReference
{
	private final String name;

	HttpsCallableReference(String name)
	{
		this.name = name;
	}

	public Task<HttpsCallableResult> call(Object data)
	{
		return Tasks.forException(new IOException("no functions server for " + name));
	}
}
