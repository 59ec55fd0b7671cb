// Stand-in for Google Sign-In's GoogleSignInAccount (com.google.android.gms:play-services-auth):
// the picked account's name. With no Google server to issue one, its ID token is its email.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount
{
	private final String email;

	GoogleSignInAccount(String email)
	{
		this.email = email;
	}

	public String getEmail()
	{
		return email;
	}

	public String getIdToken()
	{
		return email;
	}
}
