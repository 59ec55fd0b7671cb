package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import de.lorleren.android.noteeverything.preferences.NEPushSettingsFragment;
import de.lorleren.android.noteeverything.worker.FirestoreDeviceUpdateWorker;
import de.lorleren.android.noteeverything.worker.FirestoreDownloadWorker;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.concurrent.TimeUnit;

/**
 * One class serves several preferences of the fragment; kind picks the behaviour of
 * onPreferenceChange and onPreferenceClick.
 */
public final class PushSettingsListener implements PreferenceChangeListener, PreferenceClickListener, OnCompleteListener {
    public final byte kind;
    public final NEPushSettingsFragment fragment;

    public PushSettingsListener(NEPushSettingsFragment fragment, byte kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override // com.google.android.gms.tasks.OnCompleteListener
    public final void onComplete(Task task) {
        NEPushSettingsFragment settingsFragment = this.fragment;
        task.getClass();
        // On success, the account state is refreshed and the preference redrawn. On failure, a
        // short toast shows the exception message, or "null" if there is none.
        if (task.isSuccessful()) {
            Context context = settingsFragment.requireContext();
            context.getClass();
            PushAccountState.refresh(context, false);
            settingsFragment.updateAccountPreference();
            return;
        }
        Context context = settingsFragment.getContext();
        Exception exception = task.getException();
        Toast.makeText(context, "Authentication failed: " + (exception != null ? exception.getMessage() : null), 0).show();
    }

    @Override // unnamed.PreferenceChangeListener
    public final void onPreferenceChange(Preference preference, Serializable serializable) {
        Fragment host = this.fragment;
        switch (this.kind) {
            case 0:
                Context context = host.requireContext();
                context.getClass();
                PushAccountState.refresh(context, false);
                Context appContext = host.requireContext();
                appContext.getClass();
                Boolean newValue = (Boolean) serializable;
                WorkManagerHelper workManager = WorkManagerHelper.getInstance(appContext);
                // A null new value falls back to the stored "nepush_active" value, which defaults
                // to false.
                boolean active = newValue != null ? newValue.booleanValue() : appContext.getSharedPreferences(PreferenceNames.getDefaultName(appContext), 0).getBoolean("nepush_active", false);
                boolean scheduled = WorkTagUtils.isWorkScheduled(workManager, "FirestoreDeviceUpdateAuto");
                // The periodic update job is enqueued only when it is active and not yet
                // scheduled, with a first delay of one day. It is cancelled by its unique name
                // when it is switched off.
                if (active) {
                    if (!scheduled) {
                        RequestBuilder builder = new PeriodicWorkBuilder(FirestoreDeviceUpdateWorker.class, 1L);
                        builder.tags.add("FirestoreDeviceUpdateAuto");
                        builder.setDelay(1L, TimeUnit.DAYS);
                        workManager.enqueueUniquePeriodicWork("FirestoreDeviceUpdateAuto", (PeriodicRequest) builder.build());
                    }
                } else if (scheduled) {
                    WorkManagerTaskExecutor executor = (WorkManagerTaskExecutor) workManager.config.executor;
                    WorkSpecRef serialExecutor = (WorkSpecRef) workManager.taskExecutor.serialExecutor;
                    serialExecutor.getClass();
                    WorkEnqueuer.launchOperation(executor, "CancelWorkByName_FirestoreDeviceUpdateAuto", serialExecutor, new SwitchRunnable2("FirestoreDeviceUpdateAuto", workManager, (byte) 4));
                }
                // The settings sync is notified after every change of this preference, whether or
                // not work was scheduled.
                SettingsSync.instance.onSettingsChanged(host.requireContext());
                return;
            default:
                Context otherContext = host.requireContext();
                otherContext.getClass();
                PushAccountState.refresh(otherContext, false);
                return;
        }
    }

    @Override // unnamed.PreferenceClickListener
    public final void onPreferenceClick(Preference preference) {
        NEPushSettingsFragment settingsFragment = this.fragment;
        switch (this.kind) {
            case 2:
                // When f is null, the sign-in intent is started with request code 9001. A missing
                // sign-in client throws.
                if (FirebaseAuth.getInstance().f == null) {
                    SignInClient signInClient = settingsFragment.signInClient;
                    if (signInClient != null) {
                        settingsFragment.startActivityForResult(signInClient.getSignInIntent(), 9001);
                        return;
                    } else {
                        StringUtils.throwUninitialized("googleSignInClient");
                        throw null;
                    }
                }
                Toast.makeText(settingsFragment.requireContext(), 2131755345, 1).show();
                Context context = settingsFragment.requireContext();
                context.getClass();
                PushAccountState.refresh(context, true);
                settingsFragment.updateAccountPreference();
                return;
            case 3:
                Context downloadContext = settingsFragment.requireContext();
                downloadContext.getClass();
                RequestBuilder builder = new OneTimeWorkBuilder(FirestoreDownloadWorker.class);
                // The download runs only with a connected network.
                builder.workSpec.constraints = new WorkConstraints(new NetworkRequestCompat(null), NetworkRequirement.CONNECTED, false, false, false, false, -1L, -1L, ListCopier.toSet(new LinkedHashSet()));
                WorkManagerHelper.getInstance(downloadContext).enqueueUniqueWork("FirestoreDownload", (OneTimeRequest) builder.build());
                return;
            default:
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                // The link text comes from a string resource. If no activity can handle it, a long
                // toast reports the failure instead of crashing.
                intent.setData(Uri.parse(settingsFragment.getText(2131755648).toString()));
                try {
                    settingsFragment.startActivity(intent);
                    return;
                } catch (Exception ignored) {
                    Toast.makeText(settingsFragment.requireContext(), "Can't open browser", 1).show();
                    return;
                }
        }
    }
}
