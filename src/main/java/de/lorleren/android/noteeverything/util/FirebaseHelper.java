package de.lorleren.android.noteeverything.util;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * Firebase sign-in settings shared by the push settings and its workers.
 */
public class FirebaseHelper {

    /** The options the Google sign-in client is made with. */
    public static GoogleSignInOptions getGoogleSignInOptions() {
        return GoogleSignInOptions.DEFAULT_SIGN_IN;
    }
}
