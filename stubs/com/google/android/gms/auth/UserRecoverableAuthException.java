// Stand-in for UserRecoverableAuthException (com.google.android.gms:play-services-auth-base), named
// by Drive's GoogleAccountCredential and the backup settings; the stand-in never throws it.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException
{
	private final Intent intent;

	public UserRecoverableAuthException(String message, Intent intent)
	{
		super(message);
		this.intent = intent;
	}

	public Intent getIntent()
	{
		return intent;
	}
}
