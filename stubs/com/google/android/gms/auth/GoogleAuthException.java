// Stand-in for GoogleAuthException (com.google.android.gms:play-services-auth-base), named by Drive's
// GoogleAccountCredential; the stand-in GoogleAuthUtil never throws it.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception
{
	public GoogleAuthException(String message)
	{
		super(message);
	}
}
