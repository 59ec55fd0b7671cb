/*
 * Lets the user manage push sync between devices: turning it on or off, naming the device, signing
 * in with a Google account, starting a manual download and opening the web page. Sign-in runs in
 * two stages: login() launches the Google sign-in screen, onActivityResult turns the returned
 * account's ID token into a Firebase credential, and firebaseAuthWithGoogle signs in with it. The
 * account preference's title and summary are redrawn by updateAuthPref from the shared auth
 * instance on each resume, after a sign-in succeeds, after the logout click, and whenever a
 * FirebaseAccountChanged event arrives. The EventBus subscription exists only between onResume and
 * onPause.
 */
package de.lorleren.android.noteeverything.preferences

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputFilter
import android.widget.Toast
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.events.FirebaseAccountChanged
import de.lorleren.android.noteeverything.util.AnalyticsHelper
import de.lorleren.android.noteeverything.util.FirebaseHelper
import de.lorleren.android.noteeverything.worker.FirestoreDeviceUpdateWorker
import de.lorleren.android.noteeverything.worker.FirestoreDownloadWorker
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NEPushSettingsFragment : NEPreferenceFragment() {
    /**
     * Set in onCreate from the default Firebase app; updateAuthPref and firebaseAuthWithGoogle
     * read it, so neither may run before onCreate.
     */
    private lateinit var auth: FirebaseAuth
    /**
     * Built from the shared sign-in options in FirebaseHelper; login() takes its sign-in intent
     * from here.
     */
    lateinit var googleSignInClient: GoogleSignInClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialize Firebase Auth
        auth = Firebase.auth

        // Configure Google Sign In
        googleSignInClient = GoogleSignIn.getClient(requireActivity(), FirebaseHelper.getGoogleSignInOptions())
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.prefs_nepush_settings, rootKey)

        findPreference<Preference>("nepush_active")
            ?.let {
                // Toggling push re-enqueues the device update worker and switches its automatic
                // updates to the new state. It also refreshes the analytics flag.
                it.onPreferenceChangeListener =
                    Preference.OnPreferenceChangeListener { _, newValue ->
                        FirestoreDeviceUpdateWorker.enqueue(requireContext())
                        // The cast requires this preference to store a Boolean; any other value
                        // type throws ClassCastException here.
                        FirestoreDeviceUpdateWorker.updateAutomaticDeviceUpdate(
                            requireContext(),
                            newValue as Boolean
                        )
                        AnalyticsHelper.getInstance().setIsNePushActive(requireContext())

                        // Returning true lets the new value be saved; false would reject the
                        // change.
                        true
                    }
            }

        findPreference<Preference>("firebase_device_nickname")
            ?.let {
                // A nickname change only needs the device record re-sent, so the worker is
                // enqueued and the value is accepted.
                it.onPreferenceChangeListener =
                    Preference.OnPreferenceChangeListener { _, _ ->
                        FirestoreDeviceUpdateWorker.enqueue(requireContext())
                        true
                    }
            }

        // Limit to 1 line
        findPreference<EditTextPreference>("firebase_device_nickname")
            ?.setOnBindEditTextListener { editText ->
                editText.maxLines = 1
                editText.isSingleLine = true
                // Caps the nickname at 30 characters, alongside the single-line limit set just
                // above.
                editText.filters = arrayOf(InputFilter.LengthFilter(30))
            }


        // Account Settings button
        findPreference<Preference>("firebase_account")
            ?.let {
                it.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                    // The same preference serves as login and logout: with no signed-in user it
                    // starts sign-in; otherwise it takes the logout path.
                    if (FirebaseAuth.getInstance().currentUser == null) {
                        login()
                    } else {
                        Toast.makeText(requireContext(), R.string.firebase_logging_out, Toast.LENGTH_LONG).show()
                        // Enqueues the worker with its second argument set to true, unlike every
                        // other call here. The title is redrawn at once and again when a
                        // FirebaseAccountChanged event arrives.
                        FirestoreDeviceUpdateWorker.enqueue(requireContext(), true)
                        updateAuthPref()
                    }
                    true
                }
            }

        findPreference<Preference>("nepush_manual_download")
            ?.let {
                it.onPreferenceClickListener =
                    Preference.OnPreferenceClickListener {
                        FirestoreDownloadWorker.enqueue(requireContext())
                        true
                    }
            }

        findPreference<Preference>("nepush_web")
            ?.let {
                it.onPreferenceClickListener =
                    Preference.OnPreferenceClickListener {
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        // The URL comes from a string resource; the action is ACTION_VIEW, so the
                        // device chooses which app opens it.
                        intent.data = Uri.parse(getText(R.string.ne_push_url).toString())
                        // If no app can handle the intent, the exception is caught and a toast is
                        // shown instead of the fragment crashing.
                        try {
                            startActivity(intent)
                        } catch (e: Exception) {
                            Toast.makeText(requireContext(), "Can't open browser", Toast.LENGTH_LONG).show()
                        }
                        true
                    }
            }
    }

    override fun onCreated() {
        super.onCreated()

        // These three keys are handed to replaceProSubscriptionFeatures once the screen has been
        // created.
        replaceProSubscriptionFeatures(
            listOf(
                "nepush_active",
                "firebase_account",
                "firebase_device_nickname",
            )
        )
    }

    override fun onResume() {
        super.onResume()
        // Registers while the screen is visible, so account events only update it then.
        // updateAuthPref then picks up any sign-in that changed while the screen was paused.
        EventBus.getDefault().register(this)
        updateAuthPref()
    }

    override fun onPause() {
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    private fun login() {
        // The result comes back to onActivityResult, tagged with RC_SIGN_IN.
        val signInIntent = googleSignInClient.getSignInIntent()
        @Suppress("DEPRECATION") // startActivityForResult is deprecated
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION") // startActivityForResult is deprecated
        super.onActivityResult(requestCode, resultCode, data)
        // Results from other requests are ignored here.
        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // Google Sign In was successful, authenticate with Firebase
                val account = task.getResult(ApiException::class.java)!!
                firebaseAuthWithGoogle(account.idToken!!)
            } catch (e: ApiException) {
                // Google Sign In failed, update UI appropriately
                @Suppress("DEPRECATION")
                Toast.makeText(context, "Google Sign In failed: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun firebaseAuthWithGoogle(idToken: String) {
        val credential = GoogleAuthProvider.getCredential(idToken, null)
        // The listener is tied to the activity, so it is dropped if the activity stops before
        // sign-in finishes.
        auth.signInWithCredential(credential)
            .addOnCompleteListener(requireActivity()) { task ->
                if (task.isSuccessful) {
                    // NE account login was successful, now do device registration
                    FirestoreDeviceUpdateWorker.enqueue(requireContext())

                    updateAuthPref()
                } else {
                    // If sign in fails, display a message to the user.
                    @Suppress("DEPRECATION")
                    Toast.makeText(context, "Authentication failed: ${task.exception?.message}", Toast.LENGTH_SHORT).show()
                }
            }
    }

    /**
     * EventBus calls this method by reflection, so it looks unused.
     */
    @Suppress("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountChanged(event: FirebaseAccountChanged) {
        updateAuthPref()
    }

    fun updateAuthPref() {
        // A null user selects the logged-out title and the missing-account summary; otherwise the
        // summary shows the account's email.
        val currentUser = auth.currentUser

        findPreference<Preference>("firebase_account")
            ?.let {
                if (currentUser == null) {
                    it.title = getString(R.string.firebase_account_logged_out)
                    it.summary = getString(R.string.firebase_auth_missing)
                } else {
                    it.title = getString(R.string.firebase_account_logged_in)
                    it.summary = currentUser.email
                }
            }
    }

    companion object {
        /**
         * The request code lets onActivityResult recognise the result of the sign-in intent.
         */
        private const val RC_SIGN_IN = 9001
    }
}
