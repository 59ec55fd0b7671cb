// Stand-in for Google Sign-In's GoogleSignInAccount (com.google.android.gms:play-services-auth,
// which the registry doesn't serve here): an account made by a test's own call. With no Google
// server to issue one, its ID token is its email.
package com.google.android.gms.auth.api.signin;

import java.io.Serializable;

public class GoogleSignInAccount implements Serializable
{
	private final String email;

	public GoogleSignInAccount(String email)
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
