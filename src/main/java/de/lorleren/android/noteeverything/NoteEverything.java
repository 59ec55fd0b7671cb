/*
 * Launcher activity with no UI of its own. On first run it writes the defaults from each
 * preference XML, then sends the user to a folder list, the notes list or MigrationActivity. For
 * pro users it first tries to open an exit activity in the companion pro package and ignores any
 * failure. After routing, it compares the stored changelog version with the current version code;
 * once per upgrade it opens ChangelogActivity and sends setup_after_reboot to MultiReceiver, so
 * alarms and sticky notes are rebuilt.
 */
package de.lorleren.android.noteeverything;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import de.lorleren.android.noteeverything.migration.MigrationActivity;
import de.lorleren.android.noteeverything.ui.changelog.ChangelogActivity;

import java.lang.reflect.Method;

import unnamed.DebugLog;
import de.lorleren.android.noteeverything.util.FileUtil;
import unnamed.PreferencesHelper;
import unnamed.PreferenceNames;

public class NoteEverything extends Activity {
    public boolean exitActivityLaunched = false;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Method method = FileUtil.getApplicationInfoMethod;
        getFilesDir();
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // fresh_install defaults to true, so a missing key means first run. Because
        // migrated_to_storage_framework is set here too, fresh installs never see the migration
        // screen. commit writes both values before the checks below.
        if (defaultSharedPreferences.getBoolean("fresh_install", true)) {
            PreferenceManager.setDefaultValues(this, R.xml.prefs_common, true);
            PreferenceManager.setDefaultValues(this, R.xml.prefs_appearance, true);
            PreferenceManager.setDefaultValues(this, R.xml.prefs_notes, true);
            PreferenceManager.setDefaultValues(this, R.xml.prefs_notification, true);
            PreferenceManager.setDefaultValues(this, R.xml.prefs_sortorders, true);
            PreferenceManager.setDefaultValues(this, R.xml.prefs_linkify, true);
            SharedPreferences.Editor edit = defaultSharedPreferences.edit();
            edit.putBoolean("fresh_install", false);
            edit.putBoolean("migrated_to_storage_framework", true);
            edit.commit();
        }
        PreferencesHelper preferencesHelper = new PreferencesHelper(this);
        // The flag allows only one attempt per activity instance. A missing companion app or a
        // refused launch is only logged.
        if (!this.exitActivityLaunched && preferencesHelper.isPro()) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setClassName("de.lorleren.android.noteeverythingpro", "de.lorleren.android.noteeverythingpro.ExitStoppedStateActivity");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException | SecurityException unused) {
                DebugLog.log("activity not found");
            }
            this.exitActivityLaunched = true;
        }
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("migrated_to_storage_framework", false)) {
            boolean startWithFolders = defaultSharedPreferences.getBoolean("start_with_folders", false);
            Intent startIntent = new Intent();
            // start_with_folders chooses the folder list, and use_subfolders picks the full or the
            // flat variant; otherwise the notes list opens.
            if (startWithFolders) {
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("use_subfolders", false)) {
                    startIntent.setClass(this, FoldersListFull.class);
                } else {
                    startIntent.setClass(this, FoldersListFlat.class);
                }
            } else {
                startIntent.setClass(this, NotesList.class);
            }
            startActivity(startIntent);
            // finish() does not stop this method, so the changelog check below still runs.
            finish();
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("migrated_to_storage_framework", false)) {
                int versionCode = new PreferencesHelper(this).versionCode;
                // Show the changelog once per new version and re-run the boot setup
                if (getSharedPreferences(PreferenceNames.getSharedPreferencesName(this), 0).getInt("CHANGELOG_VERSION", 0) < versionCode) {
                    startActivity(new Intent(this, ChangelogActivity.class));
                    SharedPreferences sharedPreferences = getSharedPreferences(PreferenceNames.getSharedPreferencesName(this), 0);
                    sharedPreferences.getClass();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("CHANGELOG_VERSION", versionCode);
                    editor.apply();
                    Intent setupIntent = new Intent(this, MultiReceiver.class);
                    setupIntent.setAction("de.lorleren.android.noteeverything.setup_after_reboot");
                    // An explicit broadcast to MultiReceiver runs its boot setup branch for this
                    // upgrade.
                    sendBroadcast(setupIntent);
                }
            }
        } else {
            // Not migrated yet: open the migration screen in place of any list.
            if ((Object) getClass() != MigrationActivity.class && (Object) getClass() != ChangelogActivity.class && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("migrated_to_storage_framework", false)) {
                startActivity(new Intent(this, MigrationActivity.class));
                finish();
            }
            finish();
        }
    }
}
