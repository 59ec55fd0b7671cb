package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import de.lorleren.android.noteeverything.NoteEverythingApp;
import de.lorleren.android.noteeverything.worker.BackupWorker;

import kotlin.Unit;

/**
 * The upgrade migrations that the app start runs when the version code rose (SwitchingFunction
 * kind 10): invoke(previousVersion, currentVersion) migrates what older versions stored.
 */
public final class UpgradeMigration {

    public final NoteEverythingApp app;

    public UpgradeMigration(NoteEverythingApp app) {
        this.app = app;
    }

    public final Object invoke(Object first, Object second) {
        Context context = this.app;
        int previousVersion = (Integer) first;
        SharedPreferences preferences = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), 0);
        // migrates preferences written by older versions
        if (previousVersion <= 159) {
            // Older values were ints under the automatic_backup_ keys. They are copied
            // as strings under the auto_backup_ keys, defaulting to 7, 1 and 0 when
            // missing or when getInt throws because the stored type differs. The old
            // keys are left in place.
            int keepBackups = 7;
            try {
                keepBackups = preferences.getInt("automatic_backup_keepbackups", 7);
            } catch (Exception e) {}
            preferences.edit().putString("auto_backup_keepbackups", String.valueOf(keepBackups)).apply();
            int weekday = 1;
            try {
                weekday = preferences.getInt("automatic_backup_weekday", 1);
            } catch (Exception e) {}
            preferences.edit().putString("auto_backup_weekday", String.valueOf(weekday)).apply();
            int scheduleMode = 0;
            try {
                scheduleMode = preferences.getInt("automatic_backup_schedule_mode", 0);
            } catch (Exception e) {}
            preferences.edit().putString("auto_backup_schedule_mode", String.valueOf(scheduleMode)).apply();
        }

        if (previousVersion <= 176) {
            BackupWorker.Companion.updateAutoBackupWorker(context, true);
        }

        if (previousVersion <= 204) {
            // The boolean theme key maps to the app_theme string: true gives "light",
            // and false or missing gives "dark".
            String theme = preferences.getBoolean("theme", false) ? "light" : "dark";
            preferences.edit().putString("app_theme", theme).apply();
        }

        return Unit.INSTANCE;
    }
}
