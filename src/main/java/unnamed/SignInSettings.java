/*
 * A mutable set of sign-in settings, either left empty or copied field by field from a
 * GoogleSignInOptions.
 */
package unnamed;

import android.accounts.Account;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import java.util.HashMap;
import java.util.HashSet;

public final class SignInSettings {
	public Account account;
	public boolean idTokenRequested;
	public boolean forceCodeForRefreshToken;
	public boolean serverAuthRequested;
	public String serverClientId;
	public String hostedDomain;
	public HashSet scopes;
	public HashMap extensions;
	public String logSessionId;

	public SignInSettings(final GoogleSignInOptions options) {

		// These empty collections are replaced below, and the scopes go into a new HashSet, so
		// adding to them here leaves the options untouched.
		this.scopes = new HashSet();
		this.extensions = new HashMap();
		// A null options fails here, before any of its fields are read.
		Preconditions.checkNotNull(options);
		this.scopes = new HashSet(options.b);
		this.serverAuthRequested = options.e;
		this.forceCodeForRefreshToken = options.f;
		this.idTokenRequested = options.d;
		this.serverClientId = options.q;
		this.account = options.c;
		this.hostedDomain = options.A;
		this.extensions = GoogleSignInOptions.n(options.B);
		this.logSessionId = options.C;
	}

	public SignInSettings() {
		this.scopes = new HashSet();
		this.extensions = new HashMap();
	}
}
