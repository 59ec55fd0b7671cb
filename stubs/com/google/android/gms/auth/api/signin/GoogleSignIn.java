// Stand-in for Google Sign-In's GoogleSignIn (com.google.android.gms:play-services-auth), which no
// registry serves here: the account is the one the user picks in Android's account chooser.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn
{
	public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options)
	{
		return new GoogleSignInClient();
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data)
	{
		String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
		if (name == null)
			return Tasks.forException(new ApiException(Status.RESULT_CANCELED));
		return Tasks.forResult(new GoogleSignInAccount(name));
	}
}
