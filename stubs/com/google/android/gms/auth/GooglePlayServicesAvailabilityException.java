// Stand-in for GooglePlayServicesAvailabilityException (com.google.android.gms:play-services-auth-base),
// named by Drive's GoogleAccountCredential; the stand-in never throws it.
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException
{
	private final int connectionStatusCode;

	GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent)
	{
		super(message, intent);
		this.connectionStatusCode = connectionStatusCode;
	}

	public int getConnectionStatusCode()
	{
		return connectionStatusCode;
	}
}
