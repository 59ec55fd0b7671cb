// Stand-in for GoogleAuthUtil (com.google.android.gms:play-services-auth-base), which no registry
// serves here; Drive's GoogleAccountCredential calls it. The token names the account: only the
// stand-in Drive server (stubs/de/lorleren/android/noteeverything/gdrive/DriveStandInServer) reads it.
package com.google.android.gms.auth;

import android.content.Context;

public final class GoogleAuthUtil
{
	public static String getToken(Context context, String accountName, String scope)
	{
		return accountName;
	}

	public static void clearToken(Context context, String token)
	{
	}
}
