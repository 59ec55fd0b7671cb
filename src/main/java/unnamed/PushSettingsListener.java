/*
 * Responds to preference changes and clicks on the push settings screen, and to the end of a
 * sign-in task, always acting on one NEPushSettingsFragment. One class serves several preferences:
 * the kind byte given at construction picks the branch each callback runs. Most branches enqueue
 * FirestoreDeviceUpdateWorker with the fragment's context and false. Signing out passes true
 * instead. After a successful sign-in or a sign-out, the fragment's updateAuthPref is called so
 * its auth preference shows the new state.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.util.AnalyticsHelper;

import de.lorleren.android.noteeverything.preferences.NEPushSettingsFragment;
import de.lorleren.android.noteeverything.worker.FirestoreDeviceUpdateWorker;
import de.lorleren.android.noteeverything.worker.FirestoreDownloadWorker;

import kotlin.jvm.internal.Intrinsics;

public final class PushSettingsListener implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, OnCompleteListener {
    /**
     * Picks the branch. In onPreferenceChange, 0 is the push-active switch and any other value
     * only enqueues a device update. In onPreferenceClick, 2 signs in or out, 3 starts a download,
     * and any other value opens a web page.
     */
    public final byte kind;
    public final NEPushSettingsFragment fragment;

    public PushSettingsListener(NEPushSettingsFragment fragment, byte kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    /**
     * Runs when the sign-in task finishes. On success it enqueues the device update and refreshes
     * the auth preference. On failure it shows a short toast with the exception message, or the
     * text null when the task has no exception.
     */
    @Override // com.google.android.gms.tasks.OnCompleteListener
    public final void onComplete(Task task) {
        NEPushSettingsFragment settingsFragment = this.fragment;
        // Throws NullPointerException for a null task before any other work.
        task.getClass();
        if (task.isSuccessful()) {
            Context context = settingsFragment.requireContext();
            context.getClass();
            FirestoreDeviceUpdateWorker.Companion.enqueue(context, false);
            settingsFragment.updateAuthPref();
            return;
        }
        // Failure uses getContext rather than requireContext, so this path does not throw when the
        // fragment is detached.
        Context context = settingsFragment.getContext();
        Exception exception = task.getException();
        Toast.makeText(context, "Authentication failed: " + (exception != null ? exception.getMessage() : null), 0).show();
    }

    /**
     * Both branches return true, so the preference framework always accepts and stores the new
     * value.
     */
    @Override
    public final boolean onPreferenceChange(Preference preference, Object serializable) {
        Fragment host = this.fragment;
        switch (this.kind) {
            case 0:
                Context context = host.requireContext();
                context.getClass();
                FirestoreDeviceUpdateWorker.Companion.enqueue(context, false);
                Context appContext = host.requireContext();
                appContext.getClass();
                Boolean newValue = (Boolean) serializable;
                // A non-Boolean value makes the cast throw ClassCastException. A null value falls
                // back to the stored nepush_active flag, which defaults to false. The chosen flag
                // then turns automatic device updates on or off.
                boolean active = newValue != null ? newValue.booleanValue() : appContext.getSharedPreferences(PreferenceNames.getPreferencesName(appContext), 0).getBoolean("nepush_active", false);
                FirestoreDeviceUpdateWorker.Companion.updateAutomaticDeviceUpdate(appContext, active);
                // Analytics gets the push state after every change of this preference, whether or
                // not work was scheduled.
                AnalyticsHelper.getInstance().setIsNePushActive(host.requireContext());
                return true;
            default:
                Context otherContext = host.requireContext();
                otherContext.getClass();
                FirestoreDeviceUpdateWorker.Companion.enqueue(otherContext, false);
                return true;
        }
    }

    /**
     * Every branch returns true and marks the click as handled, even when the browser fails to
     * open.
     */
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        NEPushSettingsFragment settingsFragment = this.fragment;
        switch (this.kind) {
            case 2:
                // Signed out, the sign-in intent is started with request code 9001. A missing
                // sign-in client throws.
                if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                    GoogleSignInClient signInClient = settingsFragment.googleSignInClient;
                    if (signInClient != null) {
                        settingsFragment.startActivityForResult(signInClient.getSignInIntent(), 9001);
                        return true;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("googleSignInClient");
                        throw null;
                    }
                }
                // Signed in: shows a long toast and enqueues the worker with true, unlike every
                // other enqueue in this class, before refreshing the auth preference.
                Toast.makeText(settingsFragment.requireContext(), R.string.firebase_logging_out, 1).show();
                Context context = settingsFragment.requireContext();
                context.getClass();
                FirestoreDeviceUpdateWorker.Companion.enqueue(context, true);
                settingsFragment.updateAuthPref();
                return true;
            case 3:
                Context downloadContext = settingsFragment.requireContext();
                downloadContext.getClass();
                FirestoreDownloadWorker.Companion.enqueue(downloadContext);
                return true;
            default:
                // Builds a VIEW intent for the ne_push_url string resource. An exception from
                // startActivity, such as no app able to handle it, is caught and reported in a
                // long toast.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(settingsFragment.getText(R.string.ne_push_url).toString()));
                try {
                    settingsFragment.startActivity(intent);
                    return true;
                } catch (Exception ignored) {
                    Toast.makeText(settingsFragment.requireContext(), "Can't open browser", 1).show();
                    return true;
                }
        }
    }
}
