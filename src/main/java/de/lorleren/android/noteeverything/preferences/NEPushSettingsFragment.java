/*
 * Settings for push features tied to a Firebase account that is reached through Google Sign-In.
 * onCreate gets FirebaseAuth and builds the sign-in client; onCreatePreferences attaches
 * PushSettingsListener variants 0 to 4 to five preferences. A result for request 9001 turns the
 * sign-in account into an IdTokenCredential and passes it to auth, and variant 5 handles
 * completion. Between onResume and onPause the fragment is registered on EventBus, so an
 * AccountChangedEvent refreshes the account preference on the main thread.
 */
package de.lorleren.android.noteeverything.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.AccountChangedEvent;
import org.greenrobot.eventbus.EventBus;
import unnamed.AuthApis;
import unnamed.ClientSettings;
import unnamed.CollectionUtils;
import unnamed.EditTextBindListener;
import unnamed.EventSubscriber;
import unnamed.FirebaseUserRecord;
import unnamed.IdTokenCredential;
import unnamed.MarkdownHelper;
import unnamed.Preconditions;
import unnamed.PushSettingsListener;
import unnamed.ResolutionResult;
import unnamed.SignInApiClient;
import unnamed.SignInConfig;
import unnamed.SignInException;
import unnamed.SignInHelper;
import unnamed.StringUtils;

public final class NEPushSettingsFragment extends NEPreferenceFragment {
    public SignInApiClient signInClient;

    public FirebaseAuth auth;

    @Override
    public final void onCreatePreferences(String rootKey) {
        this.setPreferencesFromResource(2131951636, rootKey);

        Preference p = findPreference("nepush_active");
        if (p != null) {
            p.e = new PushSettingsListener(this, (byte) 0);
        }

        p = findPreference("firebase_device_nickname");
        if (p != null) {
            p.e = new PushSettingsListener(this, (byte) 1);
        }

        // The same nickname preference, fetched again as an EditTextPreference, also gets an
        // EditTextBindListener.
        EditTextPreference edit = (EditTextPreference) findPreference("firebase_device_nickname");

        if (edit != null) {
            edit.n0 = new EditTextBindListener((byte) 20);
        }

        p = findPreference("firebase_account");
        if (p != null) {
            p.f = new PushSettingsListener(this, (byte) 2);
        }

        p = findPreference("nepush_manual_download");
        if (p != null) {
            p.f = new PushSettingsListener(this, (byte) 3);
        }

        p = findPreference("nepush_web");
        if (p != null) {
            p.f = new PushSettingsListener(this, (byte) 4);
        }
    }

    /**
     * Called on the main thread because of ThreadMode.MAIN, which updateAccountPreference needs
     * since it changes preferences.
     */
    @EventSubscriber(
            threadMode = ThreadMode.MAIN
    )
    public final void onAccountChanged(AccountChangedEvent au) {
        au.getClass();

        this.updateAccountPreference();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes are ignored here, apart from the super call.
        if (requestCode == 9001) {
            Task<GoogleSignInAccount> task = SignInHelper.accountFromIntent(data);
            task.getClass();

            try {
                // getResult throws SignInException when sign-in failed or was cancelled; the catch
                // below shows its message in a toast and nothing else changes.
                GoogleSignInAccount gsa = (GoogleSignInAccount) task.getResult(SignInException.class);

                // Field b of the account is null-checked and wrapped in an IdTokenCredential with
                // a null second argument.
                String idToken = gsa.b;
                idToken.getClass();

                IdTokenCredential cred = new IdTokenCredential(idToken, null);

                FirebaseAuth a = this.auth;

                if (a != null) {
                    // Binding the completion listener to the activity means Play Services removes
                    // it when the activity stops, so variant 5 does not run on a stopped screen.
                    a.d(cred).addOnCompleteListener(this.requireActivity(), new PushSettingsListener(this, (byte) 5));
                } else {
                    StringUtils.throwUninitializedPropertyAccess("auth");
                    throw null;
                }
            } catch (SignInException ex) {
                Toast.makeText(this.getContext(), "Google Sign In failed: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseAuth a = FirebaseAuth.getInstance();

        a.getClass();

        this.auth = a;

        FragmentActivity activity = this.requireActivity();

        // The sign-in options come from SignInConfig.OPTIONS and must not be null.
        GoogleSignInOptions a2 = SignInConfig.OPTIONS;
        byte q = SignInApiClient.mode;

        Preconditions.checkNotNull(a2);

        MarkdownHelper apiContract = new MarkdownHelper((byte) 8);

        // The client is built on the activity's main looper, and the activity is passed both as
        // context and as the second argument.
        Looper lx = activity.getMainLooper();
        Preconditions.checkNotNullWithMessage(lx, "Looper must not be null.");

        ClientSettings settings = new ClientSettings(apiContract, lx);


        ResolutionResult result = AuthApis.GOOGLE_SIGN_IN;

        SignInApiClient client = new SignInApiClient(activity, activity, result, a2, settings);

        this.signInClient = client;
    }

    @Override
    public final void onPause() {
        // Unregistering here pairs with the register call in onResume; EventBus rejects
        // registering an object that is already registered.
        EventBus.getDefault().unregister(this);

        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        EventBus.getDefault().register(this);

        // Also runs on resume, because account changes made while unregistered never arrived as
        // events.
        this.updateAccountPreference();
    }

    @Override
    public final void setupPreferences() {
        // Without a subscription, these three push keys are passed through the subscription toggle
        // and gotoprosubscription is offered.
        java.util.List<String> list = CollectionUtils.listOf(new String[]{"nepush_active", "firebase_account", "firebase_device_nickname"});

        toggleProSubscriptionPrefs(list);
    }

    /**
     * Picks the text for firebase_account from auth's f record: one pair of resource strings
     * through x and w when it is null, otherwise a different x string and the record's email
     * through w, passed as it is. Throws if called before onCreate has set auth.
     */
    public final void updateAccountPreference() {
        FirebaseAuth a = this.auth;

        if (a != null) {
            FirebaseUserRecord user = a.f;

            Preference account = this.findPreference("firebase_account");
            if (account != null) {
                if (user == null) {
                    account.x(this.getString(2131755342));

                    account.w(this.getString(2131755344));

                } else {
                    account.x(this.getString(2131755341));
                    String email = user.userInfo.email;

                    account.w(email);

                }
            }
        } else {
            StringUtils.throwUninitializedPropertyAccess("auth");
            throw null;
        }
    }
}
