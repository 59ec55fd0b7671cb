/*
 * Drives the backup and restore settings screen. Setup in p stores the default preferences and a
 * date formatter, attaches click listeners to the backup, restore, delete and cloud restore
 * entries, and restricts some entries for free or unlicensed users. onResume refreshes the local
 * and cloud status rows from stored timestamps and, at most once per instance, starts a restore
 * when the activity was launched with the restore action. openFilePicker and onActivityResult
 * share two request codes to turn a picked URI into a confirmation dialog. prefs and dateFormat
 * must be set by p before updateBackupStatus runs, or their getters throw.
 */
package de.lorleren.android.noteeverything.preferences;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import unnamed.AppLogger;
import unnamed.BackupFailureClickListener;
import unnamed.BackupFolders;
import unnamed.BackupPreferenceClickListener;
import unnamed.ConfirmActionListener;
import unnamed.DateFormatter;
import unnamed.DialogBuilder;
import unnamed.DialogParams;
import unnamed.DispatcherLoader;
import unnamed.DrawableLoader;
import unnamed.LifecycleScopes;
import unnamed.ListUtils;
import unnamed.NotificationHelper;
import unnamed.PreferenceNames;
import unnamed.ScanBackupsCoroutine;
import unnamed.StringUtils;
import unnamed.ThreadLocalCache;

public final class BackupRestoreFragment extends NEPreferenceFragment {
    /**
     * Assigned in p; getPrefs throws when it is read before that.
     */
    public SharedPreferences prefs;
    /**
     * Assigned in p; updateBackupStatus throws with "df" when it is still null.
     */
    public DateFormatter dateFormat;
    /**
     * Set once the intent-triggered restore has started, so later onResume calls on the same
     * instance do not start it again.
     */
    public boolean restoreStarted;

    @Override
    public final void j(String key) {
        k(2131951632, key);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        NotificationHelper notificationHelper;
        // -1 is Activity.RESULT_OK. A cancelled pick, or a result without a URI, does nothing here
        // except pass the result to super.
        if (resultCode == -1) {
            Uri targetFile = null;
            if (data != null) {
                targetFile = data.getData();
            }
            if (targetFile != null) {
                // The request codes match those chosen in openFilePicker: the first means backup
                // (true) and the second restore (false). The codes differ, so at most one branch
                // runs.
                if (requestCode == 2131755960) {
                    notificationHelper = NotificationHelper.fromUri(requireContext(), targetFile);
                    showConfirmDialog(true, notificationHelper);
                }
                if (requestCode == 2131755263) {
                    notificationHelper = NotificationHelper.fromUri(requireContext(), targetFile);
                    showConfirmDialog(false, notificationHelper);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onResume() {
        super.onResume();
        PreferenceScreen psLocalBackup = (PreferenceScreen) i("local_backup_status");
        if (psLocalBackup != null) {
            updateBackupStatus(psLocalBackup, "last_autobackup_success", "last_backup_failure", "last_backup_failure_reason");
        }
        PreferenceScreen psCloudBackup = (PreferenceScreen) i("cloud_backup_status");
        if (psCloudBackup != null) {
            updateBackupStatus(psCloudBackup, "last_cloudbackup_success", "last_gdrive_backup_failure", "last_gdrive_backup_failure_reason");
        }
        Activity activity;
        // Only an activity whose intent action equals the restore action starts a restore; a
        // missing activity or intent leaves the action null, so nothing starts.
        if (!restoreStarted) {
            Intent intent = null;
            activity = getActivity();
            if (activity != null) {
                intent = activity.getIntent();
            }
            String string = null;
            if (intent != null) {
                string = intent.getAction();
            }
            if (StringUtils.isEqual(string, "de.lorleren.android.noteeverything.start_restore_activity")) {
                restoreStarted = true;
                startBackupAction("restore", true);
            }
        }
    }

    @Override
    public final void p() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(2131755876);
        }
        SharedPreferences pref = PreferenceNames.getDefaultSharedPreferences(requireContext());
        pref.getClass();
        prefs = pref;
        dateFormat = new DateFormatter(requireContext(), (byte) 16);
        Preference psStartBackup = i("backup");
        if (psStartBackup != null) {
            psStartBackup.f = new BackupPreferenceClickListener(this, (byte) 0);
        }
        Preference psStartRestore = i("restore");
        if (psStartRestore != null) {
            psStartRestore.f = new BackupPreferenceClickListener(this, (byte) 1);
        }
        Preference psDelete = i("delete");
        if (psDelete != null) {
            psDelete.f = new BackupPreferenceClickListener(this, (byte) 2);
        }
        Preference psRestoreFromGdrive = i("restore_from_gdrive");
        if (psRestoreFromGdrive != null) {
            psRestoreFromGdrive.f = new BackupPreferenceClickListener(this, (byte) 3);
        }
        PreferenceScreen psGdriveAccount = (PreferenceScreen) i("gdrive_account");
        if (psGdriveAccount != null) {
            psGdriveAccount.w(PreferenceNames.getDefaultSharedPreferences(requireContext()).getString("gdrive_account", ""));
        }
        // The four local backup keys go to disableForFreeUsers, and the cloud restore key goes to
        // disableForUnlicensedUsers.
        String[] strArr = {"automatic_backup", "backup", "restore", "delete"};
        disableForFreeUsers(ListUtils.ofArray(strArr));
        disableForUnlicensedUsers(ListUtils.of("restore_from_gdrive"));
    }

    public final void showConfirmDialog(boolean backup, NotificationHelper receiver) {
        int confirmMessageId;
        // Backup and restore differ only in the message and button text. The message is formatted
        // with the receiver's display name, the positive button runs ConfirmActionListener with
        // the mode and the receiver, and the negative button has no listener.
        if (backup) {
            confirmMessageId = 2131755939;
        } else {
            confirmMessageId = 2131755932;
        }

        int btnLabelId;
        if (backup) {
            btnLabelId = 2131755957;
        } else {
            btnLabelId = 2131755262;
        }
        // With a null receiver no dialog is shown.
        if (receiver != null) {
            DialogBuilder builder = new DialogBuilder(requireContext(), 0);
            String b = getString(confirmMessageId, receiver.getDisplayName());
            ((DialogParams) builder.params).message = b;
            builder.setPositiveButton(btnLabelId, new ConfirmActionListener(backup, this, receiver));
            builder.setNegativeButton(2131755176, null);
            builder.show();
        }
    }

    public final void openFilePicker(boolean backup) {
        // Asks for a document of any type, starting at BackupFolders.initialUri. If no activity
        // handles OPEN_DOCUMENT, the same intent is retried as GET_CONTENT. A second failure is
        // logged and reported with a toast.
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("*/*");
        intent.putExtra("android.provider.extra.INITIAL_URI", BackupFolders.initialUri);
        int requestCode = 2131755960;
        if (!backup) {
            requestCode = 2131755263;
        }
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            intent.setAction("android.intent.action.GET_CONTENT");
            try {
                startActivityForResult(intent, requestCode);
            } catch (Exception ex) {
                AppLogger.instance.logError(ex);
                Toast.makeText(requireContext(), 2131755300, Toast.LENGTH_LONG).show();
            }
        }
    }

    public final void startBackupAction(String backupAction, boolean manual) {
        Preference pref = i(backupAction);
        if (pref != null) {
            pref.v(isPreferenceEnabled());
        }
        // Launches ScanBackupsCoroutine with the action key and the manual flag in this fragment's
        // lifecycle scope, using DispatcherLoader.dispatcher.
        StringUtils.launchCoroutine(LifecycleScopes.getScope(this), DispatcherLoader.dispatcher, null, new ScanBackupsCoroutine(this, backupAction, manual, null), 2);
    }

    public final void updateBackupStatus(PreferenceScreen psScreen, String lastSuccessKey, String lastFailureKey, String lastFailureReasonKey) {
        int backupCurrent;
        // All three values come from the preferences under the given keys, with 0 and "" as
        // defaults.
        long lastSuccess = getPrefs().getLong(lastSuccessKey, 0L);
        long lastFailure = getPrefs().getLong(lastFailureKey, 0L);
        String reason = getPrefs().getString(lastFailureReasonKey, "");
        // Neither timestamp set: the row shows the "never" style text and counts as not current.
        if (lastSuccess == 0L && lastFailure == 0L) {
            psScreen.w(getString(2131755138, getString(2131755654)));
            backupCurrent = 0;
        } else if (lastFailure > 0L) {
            psScreen.w(getString(2131755132));
            psScreen.f = new BackupFailureClickListener(this, lastFailure, reason);
            backupCurrent = 0;
        } else {
            // This re-reads the same key as lastSuccess, so both hold the same value.
            long lastBackup = getPrefs().getLong(lastSuccessKey, 0L);
            long scheduleDays;
            // Schedule mode "0", which is also the default, means daily (1 day); any other value
            // means weekly (7 days).
            if (StringUtils.isEqual(getPrefs().getString("auto_backup_schedule_mode", "0"), "0")) {
                scheduleDays = 1L;
            } else {
                scheduleDays = 7L;
            }
            // The schedule interval plus two hours of tolerance
            if (System.currentTimeMillis() - lastBackup < TimeUnit.DAYS.toMillis(scheduleDays) + 7200000L) {
                // Example: in daily mode the threshold is 86,400,000 + 7,200,000 = 93,600,000 ms,
                // so a backup 25 hours ago (90,000,000 ms) counts as current and one 27 hours ago
                // does not.
                backupCurrent = 1;
            } else {
                backupCurrent = 0;
            }
            DateFormatter dateFormatter = dateFormat;
            // Both branches show the last success date, but with different strings for a current
            // and an overdue backup.
            if (backupCurrent != 0) {
                if (dateFormatter == null) {
                    StringUtils.throwUninitialized("df");
                    throw null;
                }
                psScreen.w(getString(2131755138, dateFormatter.format(new Date(lastSuccess))));
            } else {
                if (dateFormatter == null) {
                    StringUtils.throwUninitialized("df");
                    throw null;
                }
                psScreen.w(getString(2131755137, dateFormatter.format(new Date(lastSuccess))));
            }
        }
        int color;
        // A current backup tints the icon with one colour and every other case with another.
        if (backupCurrent != 0) {
            Resources resources = getResources();
            ThreadLocal threadLocal = ThreadLocalCache.values;
            color = resources.getColor(2131100633, null);
        } else {
            Resources resources = getResources();
            ThreadLocal threadLocal = ThreadLocalCache.values;
            color = resources.getColor(2131099760, null);
        }
        // If field D holds no drawable but C holds a non-zero resource id, the drawable is loaded
        // through DrawableLoader and stored back in D before tinting; with neither, no tint is
        // applied.
        Drawable drawable = psScreen.D;
        if (drawable == null) {
            int iconResId = psScreen.C;
            if (iconResId != 0) {
                drawable = DrawableLoader.getDrawable(psScreen.a, iconResId);
                psScreen.D = drawable;
            }
        }
        if (drawable != null) {
            drawable.setTint(color);
        }
    }

    /**
     * Throws through throwUninitialized when p has not yet assigned prefs.
     */
    public final SharedPreferences getPrefs() {
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences == null) {
            StringUtils.throwUninitialized("prefs");
            throw null;
        } else {
            return sharedPreferences;
        }
    }
}
