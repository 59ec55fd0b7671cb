// Stand-in for Google Sign-In's GoogleSignIn (com.google.android.gms:play-services-auth, which the
// registry doesn't serve here): no account is signed in; the sign-in result carries an account only
// when whoever answers the sign-in intent (a test's own call) puts one in as EXTRA_ACCOUNT.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn
{
	/** The sign-in result's extra holding the GoogleSignInAccount. */
	public static final String EXTRA_ACCOUNT = "googleSignInAccount";

	public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options)
	{
		return new GoogleSignInClient();
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data)
	{
		GoogleSignInAccount account = data == null ? null : (GoogleSignInAccount) data.getSerializableExtra(EXTRA_ACCOUNT);
		if (account == null)
			return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
		return Tasks.forResult(account);
	}
}
