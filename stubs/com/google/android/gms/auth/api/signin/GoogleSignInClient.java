// Stand-in for Google Sign-In's GoogleSignInClient (com.google.android.gms:play-services-auth,
// which the registry doesn't serve here).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient
{
	/** The intent of Google's sign-in screen; nothing on this host answers it but a test. */
	public Intent getSignInIntent()
	{
		return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
	}

	public Task<Void> signOut()
	{
		return Tasks.forResult(null);
	}
}
