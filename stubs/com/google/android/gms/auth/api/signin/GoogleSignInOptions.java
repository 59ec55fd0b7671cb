// Stand-in for Google Sign-In's GoogleSignInOptions (com.google.android.gms:play-services-auth,
// which the registry doesn't serve here).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions
{
	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();
}
