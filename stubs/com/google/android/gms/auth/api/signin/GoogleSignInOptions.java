// Stand-in for Google Sign-In's GoogleSignInOptions (com.google.android.gms:play-services-auth):
// the stand-in client asks for nothing, so the options are not kept.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

public class GoogleSignInOptions
{
	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

	public static final class Builder
	{
		public Builder(GoogleSignInOptions options)
		{
		}

		public Builder requestEmail()
		{
			return this;
		}

		public Builder requestScopes(Scope scope, Scope... more)
		{
			return this;
		}

		public GoogleSignInOptions build()
		{
			return new GoogleSignInOptions();
		}
	}
}
