/*
 * Builds the backup settings screen: scheduled local backups to a chosen document folder, plus an
 * optional gdrive backup gated by a subscription. onCreatePreferences loads the XML, fills the
 * weekday list, attaches callbacks and registers two activity-result launchers, keeping prefs and
 * launchers in fields that the callbacks reach through `this`. onResume rebuilds the time and
 * folder summaries from SharedPreferences and may start an account refresh coroutine, and onStop
 * reschedules the automatic backup. getPrefs works only after onCreatePreferences has stored
 * prefs.
 */
package de.lorleren.android.noteeverything.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import unnamed.BackupActionCallback;
import unnamed.BackupCoroutine;
import unnamed.BackupPreferenceCallback;
import unnamed.BackupTimeListener;
import unnamed.CollectionUtils;
import unnamed.DeviceIds;
import unnamed.LifecycleScopes;
import unnamed.MiscUtils;
import unnamed.NotificationHelper;
import unnamed.PreferenceListener;
import unnamed.PreferenceNames;
import unnamed.PreferencesHelper;
import unnamed.ResultContract;
import unnamed.ResultLauncher;
import unnamed.StringUtils;
import unnamed.ThreadLocalCache;
import unnamed.UriPermissions;
import unnamed.VoiceNoteState;

public final class BackupSettingsFragment extends NEPreferenceFragment {
    /**
     * Assigned in onCreatePreferences; read through getPrefs, which throws while this is still
     * null.
     */
    public SharedPreferences prefs;

    /**
     * Holder for the stored automatic backup time; updateBackupTimeSummary overwrites it from
     * prefs on every call, so its creation-time value does not last.
     */
    public final Calendar backupTime;

    public Intent pendingIntent;

    /**
     * One-shot flag: when true, the next onResume skips the gdrive account refresh, and onResume
     * then clears it.
     */
    public boolean skipGdriveBackup;

    /**
     * Set in onCreatePreferences; its results go to BackupActionCallback variant 2.
     */
    public ResultLauncher pathPickerLauncher;

    /**
     * Set in onCreatePreferences; its results go to BackupPreferenceCallback variant 2 together
     * with the gdrive_backup checkbox.
     */
    public ResultLauncher gdriveAccountLauncher;

    public BackupSettingsFragment() {
        Calendar calendar = Calendar.getInstance();

        this.backupTime = calendar;
    }

    @Override
    public final void onCreatePreferences(String rootKey) {
        SharedPreferences prefs = PreferenceNames.getDefaultPreferences(requireContext());
        // getClass() here only forces a NullPointerException if no preferences object came back,
        // before the field is assigned.
        prefs.getClass();

        this.prefs = prefs;

        // The XML has to be inflated first, because every findPreference lookup below depends on
        // it.
        setPreferencesFromResource(2131951633, rootKey);

        java.util.List<String> weekdays = new java.util.ArrayList<String>();

        Calendar calendar = Calendar.getInstance();

        Context context = getContext();

        String dateFormatPattern;
        try {
            dateFormatPattern = PreferenceManager.getDefaultSharedPreferences(context).getString("dateformat", "system");

            if ("system".equals(dateFormatPattern)) {
                DateFormat.getDateFormat(context);
                DateFormat.getLongDateFormat(context);
            }
            else {
                new SimpleDateFormat(dateFormatPattern);
                new SimpleDateFormat("EEE, " + dateFormatPattern);
            }
        }
        catch (Exception e) {
            new SimpleDateFormat("dd.MM.yyyy");
            new SimpleDateFormat("EEE, dd.MM.yyyy");
        }

        java.text.DateFormat weekdayFormat = new SimpleDateFormat("EEEE");
        java.text.DateFormat shortWeekdayFormat = new SimpleDateFormat("EEE");

        java.text.DateFormat timeFormat;

        try {
            DateFormat.getTimeFormat(context);
        } catch (Exception e) {
            timeFormat = new SimpleDateFormat("HH:mm");
        }

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the list holds the full localized
        // names in that order, e.g. Sunday at index 0, matching the strings "1" to "7" given to
        // the list below.
        for (int i = 1; i < 8; i++) {
            calendar.set(Calendar.DAY_OF_WEEK, i);

            String str = weekdayFormat.format(calendar.getTime());

            weekdays.add(str);
        }

        ListPreference lp = (ListPreference) findPreference("auto_backup_weekday");
        if (lp != null) {
            lp.C((CharSequence[]) weekdays.toArray(new String[0]));
            lp.n0 = new String[]{"1", "2", "3", "4", "5", "6", "7"};
            // The weekday list's state follows whether auto_backup_schedule_mode is "1", with "0"
            // used when the key is missing.
            lp.y(StringUtils.areEqual(getPrefs().getString("auto_backup_schedule_mode", "0"), "1"));
        }

        Preference schedulping = findPreference("auto_backup_schedule_mode");
        if (schedulping != null) {
            // The listener receives the weekday list, which may be null, so that a change of
            // schedule mode can act on it.
            schedulping.e = new PreferenceListener(lp, (byte) 0);
        }

        // A single BackupTimeListener, bound to this fragment, is handed to the time preference's
        // callback.
        BackupTimeListener t = new BackupTimeListener(this);
        Preference pp = findPreference("automatic_backup_time");
        if (pp != null) {
            pp.f = new BackupPreferenceCallback(this, t, (byte) 0);
        }

        Preference outflPref = findPreference("automatic_backup_path");
        if (outflPref != null) {
            outflPref.f = new BackupActionCallback(this, (byte) 0);
        }

        PreferenceScreen p = (PreferenceScreen) findPreference("gdrive_account");
        if (p != null) {
            p.f = new BackupActionCallback(this, (byte) 1);
        }

        Preference p2 = findPreference("gdrive_prefix");
        if (p2 != null) {
            String humanDeviceId = DeviceIds.humanDeviceId;
            p2.w(humanDeviceId);
        }

        CheckBoxPreference cb = (CheckBoxPreference) findPreference("gdrive_backup");
        if (cb != null) {
            // The checkbox callback receives the gdrive_account screen, which may be null if that
            // key is absent from the XML.
            cb.e = new BackupPreferenceCallback(this, p, (byte) 1);
        }

        // Activity-result launchers must be registered while the fragment is being created, before
        // it is started, which is why this happens here and not on click.
        ResultLauncher outputFileLauncher = registerForActivityResult(new ResultContract((byte) 2),
                new BackupActionCallback(this, (byte) 2));

        outputFileLauncher.getClass();

        this.pathPickerLauncher = outputFileLauncher;

        ResultLauncher gdriveAccountLauncher = registerForActivityResult(new ResultContract((byte) 2),

                new BackupPreferenceCallback(this, cb, (byte) 2));

        gdriveAccountLauncher.getClass();

        this.gdriveAccountLauncher = gdriveAccountLauncher;
    }

    @Override
    public final void onResume() {
        super.onResume();

        updateBackupTimeSummary();
        updateBackupPathSummary();

        // Refreshing needs both the gdrive_backup switch (default false) and an active
        // subscription.
        if (getPrefs().getBoolean("gdrive_backup", false) && PreferencesHelper.hasSubscription((SharedPreferences) getPackageChecker().preferences)) {
            if (!this.skipGdriveBackup) {
                refreshGdriveAccount();
            }
        }

        // Cleared on every resume, so a skip request lasts for a single resume.
        this.skipGdriveBackup = false;
    }

    @Override
    public final void onStop() {
        Context context = requireContext();
        context.getClass();

        // Running on every stop means changes made on this screen reach the backup schedule when
        // the user leaves it.
        MiscUtils.scheduleAutoBackup(context, true);

        super.onStop();
    }

    @Override
    public final void setupPreferences() {
        // Every backup key is gated for free users; the gdrive subset is then also passed through
        // the subscription toggle.
        java.util.List<String> list = CollectionUtils.listOf(new String[]{"automatic_backup", "auto_backup_schedule_mode", "auto_backup_weekday", "automatic_backup_time", "automatic_backup_path", "auto_backup_keepbackups", "gdrive_backup", "gdrive_account", "gdrive_prefix", "gdrive_backup_keepbackups", "gdrive_upload_on_metered_networks"});

        disableForFreeUsers(list);

        java.util.List<String> pro = CollectionUtils.listOf(new String[]{"gdrive_backup", "gdrive_account", "gdrive_prefix", "gdrive_backup_keepbackups", "gdrive_upload_on_metered_networks"});
        toggleProSubscriptionPrefs(pro);
    }

    /**
     * Throws through StringUtils when read before onCreatePreferences has run.
     */
    public final SharedPreferences getPrefs() {
        SharedPreferences prefs = this.prefs;
        if (prefs != null) {
            return prefs;
        } else {
            StringUtils.throwUninitializedPropertyAccess("prefs");
            throw null;
        }
    }

    /**
     * Puts a fixed string and a running spinner on gdrive_account, then launches BackupCoroutine
     * variant 1 in the fragment's lifecycle scope with that preference, so the coroutine can
     * replace both when it finishes.
     */
    public final void refreshGdriveAccount() {
        Preference p = (PreferenceScreen) findPreference("gdrive_account");

        if (p != null) {
            p.w(getString(2131755422));
            p.v(createSpinner());

            StringUtils.launch(LifecycleScopes.scopeOf(this), null, null, new BackupCoroutine(this, p, null, (byte) 1), 3);
        }
    }

    /**
     * Builds the folder summary from the stored document URI: a fixed string when the URI equals
     * Uri.EMPTY, another string when access to the URI is lost, and otherwise a display name.
     */
    public final void updateBackupPathSummary() {
        Preference p = (PreferenceScreen) findPreference("automatic_backup_path");

        if (p != null) {
            Context context = requireContext();
            context.getClass();

            Uri uri = Uri.parse(getPrefs().getString("automatic_backup_document_uri", ""));
            String name;
            if (uri != null && !uri.equals(Uri.EMPTY)) {

                if (!UriPermissions.hasPermission(context, uri)) {
                    name = context.getString(2131755331);

                } else {
                    VoiceNoteState voiceNoteState = NotificationHelper.documentFromTree(context, uri);
                    String documentName;

                    // Name fallback chain: the document's name when the document exists and the
                    // name is non-empty, else the URI's last path segment, else the whole URI
                    // string.
                    if (voiceNoteState.exists() && (documentName = voiceNoteState.getName()) != null && documentName.length() != 0) {
                        name = voiceNoteState.getName();

                    } else {
                        name = uri.getLastPathSegment();
                    }

                    if (name == null) {
                        name = uri.toString();
                        name.getClass();
                    }
                }
            } else {
                name = context.getString(2131755665);
            }

            p.w(name);

            Drawable d;

            // The icon is cleared only when a URI is stored and permission is still held; every
            // other case falls through to the warning icon.
            if (!Uri.parse(getPrefs().getString("automatic_backup_document_uri", "")).equals(Uri.EMPTY)) {
                Context ctx = requireContext();
                ctx.getClass();

                if (UriPermissions.hasPermission(ctx, Uri.parse(getPrefs().getString("automatic_backup_document_uri", "")))) {
                    p.v((Drawable) null);

                    return;
                }
            }

            // no usable backup folder: show a tinted warning icon
            Resources r = this.getResources();

            ThreadLocal cache = ThreadLocalCache.cache;

            d = r.getDrawable(2131231201, (Resources.Theme) null);

            if (null != d)
                d.setTint(getResources().getColor(2131100649, (Resources.Theme) null));

            p.v((Drawable) d);
        }
    }

    /**
     * Shows the stored backup time of day. The default is built as 21:00:00 on a fixed calendar
     * date, and because only a time format is applied, a missing preference shows 21:00 (or 9:00
     * PM with a 12-hour system setting).
     */
    public final void updateBackupTimeSummary() {
        Calendar calendar = Calendar.getInstance();

        calendar.set(0, 0, 0, 21, 0, 0);

        long backupTimeMillis = this.getPrefs().getLong("automatic_backup_time", calendar.getTimeInMillis());

        this.backupTime.setTimeInMillis(backupTimeMillis);

        Preference p = (PreferenceScreen) findPreference("automatic_backup_time");

        if (p != null) {
            Context context = this.getContext();

            String dateFormatPattern;
            try {
                dateFormatPattern = PreferenceManager.getDefaultSharedPreferences(context).getString("dateformat", "system");

                if ("system".equals(dateFormatPattern)) {
                    DateFormat.getDateFormat(context);
                    DateFormat.getLongDateFormat(context);
                }
                else {
                    new SimpleDateFormat(dateFormatPattern);
                    new SimpleDateFormat("EEE, " + dateFormatPattern);
                }
            }
            catch (Exception e) {
                new SimpleDateFormat("dd.MM.yyyy");
                new SimpleDateFormat("EEE, dd.MM.yyyy");
            }

            java.text.DateFormat weekdayFormat = new SimpleDateFormat("EEEE");
            java.text.DateFormat shortWeekdayFormat = new SimpleDateFormat("EEE");

            java.text.DateFormat timeFormat;

            // The system time format follows the device's 12/24-hour setting, and "HH:mm" is used
            // if that lookup throws.
            try {
                timeFormat = DateFormat.getTimeFormat(context);
            } catch (Exception e) {
                timeFormat = new SimpleDateFormat("HH:mm");
            }

            calendar = this.backupTime;

            // backupTime was loaded from prefs above, so the summary always reflects the stored
            // value and never the calendar built for the default.
            String str = timeFormat.format(calendar.getTime());

            p.w(str);
        }
    }
}
