// Stand-in for Firebase Authentication's FirebaseUser (com.google.firebase:firebase-auth), which no
// registry serves here: the user the stand-in FirebaseAuth signs in from a Google ID token, which
// for the stand-in Google account is its email.
package com.google.firebase.auth;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseUser
{
	private final String email;

	FirebaseUser(String email)
	{
		this.email = email;
	}

	public String getUid()
	{
		return UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString();
	}

	public String getEmail()
	{
		return email;
	}

	public String getDisplayName()
	{
		return email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
	}
}
