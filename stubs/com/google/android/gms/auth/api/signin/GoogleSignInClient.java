// Stand-in for Google Sign-In's GoogleSignInClient (com.google.android.gms:play-services-auth):
// signing in is picking a Google account in Android's account chooser.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient
{
	public Intent getSignInIntent()
	{
		return AccountManager.newChooseAccountIntent(null, null, new String[] { "com.google" }, null, null, null, null);
	}

	public Task<Void> signOut()
	{
		return Tasks.forResult(null);
	}
}
