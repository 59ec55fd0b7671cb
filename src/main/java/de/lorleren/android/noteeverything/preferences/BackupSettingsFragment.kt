/*
 * Runs the backup settings screen. It fills the weekday list, wires preference listeners to a time
 * picker, a directory picker and a Google Drive sign-in flow, and refreshes summaries and warning
 * icons on resume. Both activity-result launchers are registered in onCreatePreferences and
 * started from click listeners. Their callbacks write the chosen directory URI or account email
 * into the default shared preferences and then call the matching update method.
 * updateGDriveAccount checks Drive permission in a coroutine and keeps any recovery intent in
 * gdriveIntent, so the next account click launches that intent instead of a fresh sign-in. onStop
 * reschedules the backup worker.
 */
package de.lorleren.android.noteeverything.preferences

import android.app.Activity
import android.app.TimePickerDialog
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.PreferenceScreen
import com.google.android.gms.auth.UserRecoverableAuthException
import com.google.android.gms.common.UserRecoverableException
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.gdrive.GDriveService
import de.lorleren.android.noteeverything.util.CrashlyticsHelper
import de.lorleren.android.noteeverything.util.DateFormatter
import de.lorleren.android.noteeverything.util.DeviceId
import de.lorleren.android.noteeverything.util.StorageAccessHelper
import de.lorleren.android.noteeverything.worker.BackupWorker
import java.util.Calendar
import kotlinx.coroutines.launch
import unnamed.PreferencesHelper

class BackupSettingsFragment : NEPreferenceFragment() {
    /**
     * Opens the system directory picker. Its result is granted persistable access and stored under
     * "automatic_backup_document_uri".
     */
    lateinit var selectPathLauncher: ActivityResultLauncher<Intent>
    /**
     * Starts either the stored recovery intent or a fresh sign-in intent, and passes the result to
     * GDriveService.handleSignInResult.
     */
    lateinit var selectGoogleAccount: ActivityResultLauncher<Intent>
    lateinit var prefs: SharedPreferences
    /**
     * Holds the chosen backup time. The picker changes only hour and minute; the other fields keep
     * what updateTimePref last loaded.
     */
    val timeCal: Calendar = Calendar.getInstance()
    /**
     * Set from a recoverable exception in updateGDriveAccount and cleared when the permission
     * check succeeds.
     */
    var gdriveIntent: Intent? = null
    /**
     * Set on the account click and cleared at the end of onResume, so the resume after the account
     * picker skips its own check. The result callback calls updateGDriveAccount itself.
     */
    var isResumingFromSelectGoogleAccount = false

    @Suppress("DEPRECATION")
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())

        setPreferencesFromResource(R.xml.prefs_backup_settings, rootKey)

        val weekdays = ArrayList<String>()
        val cal = Calendar.getInstance()
        val df = DateFormatter(context)
        // Calendar.DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so entry value "1" labels Sunday
        // and each stored value matches a Calendar constant.
        for (i in 1..7) {
            cal.set(Calendar.DAY_OF_WEEK, i)
            val weekday = df.formatDay(cal.time)
            weekdays.add(weekday)
        }
        val weekdayPrefs = findPreference<ListPreference>("auto_backup_weekday")
        weekdayPrefs?.entries = weekdays.toTypedArray()
        weekdayPrefs?.entryValues = arrayOf("1", "2", "3", "4", "5", "6", "7")
        // The weekday list is shown only in schedule mode "1". The default "0" hides it.
        weekdayPrefs?.isVisible = prefs.getString("auto_backup_schedule_mode", "0") == "1"
        // newValue is the pending choice, so visibility follows it before it is saved. Returning
        // true lets the change be stored.
        findPreference<Preference>("auto_backup_schedule_mode")?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
            weekdayPrefs?.isVisible = newValue as String == "1"
            true
        }
        val timeListener = TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
            timeCal.set(Calendar.HOUR_OF_DAY, hourOfDay)
            timeCal.set(Calendar.MINUTE, minute)
            // Saves the full millis of timeCal, then updateTimePref reads them back to refresh the
            // summary.
            prefs.edit().putLong("automatic_backup_time", timeCal.timeInMillis).apply()
            updateTimePref()
        }
        findPreference<Preference>("automatic_backup_time")?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            val mTimePicker = TimePickerDialog(requireContext(), timeListener, timeCal[Calendar.HOUR_OF_DAY], timeCal[Calendar.MINUTE], true);
            mTimePicker.show();
            true
        }

        val pathPrefs = findPreference<Preference>("automatic_backup_path")
        pathPrefs?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            var initialUrl = Uri.parse(PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("automatic_backup_document_uri", ""))
            // With nothing stored, parsing "" yields a value equal to Uri.EMPTY. It is turned into
            // null so the picker opens without a starting location.
            if (initialUrl == Uri.EMPTY) initialUrl = null
            selectPathLauncher.launch(StorageAccessHelper.requestDirectoryGrantIntent(initialUrl))
            true
        }

        val gdriveAccount = findPreference<PreferenceScreen>("gdrive_account")
        gdriveAccount?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            isResumingFromSelectGoogleAccount = true
            val intent = gdriveIntent
            if (intent != null) {
                selectGoogleAccount.launch(intent)
            }
            else {
                selectGoogleAccount.launch(GDriveService.requestSignInIntent(requireContext()))
            }
            true
        }
        val gDrivePrefix = findPreference<Preference>("gdrive_prefix")
        gDrivePrefix?.summary = DeviceId.getHumanDeviceId()
        val gdriveEnable = findPreference<CheckBoxPreference>("gdrive_backup")
        // Checking the box starts an account check. Unchecking it clears the account summary and
        // icon.
        gdriveEnable?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
            if (newValue == true) {
                updateGDriveAccount()
            }
            else {
                gdriveAccount?.summary = null
                gdriveAccount?.icon = null
            }
            true
        }

        // Registered while the fragment is being created, before any click listener can run, so
        // the lateinit launchers are set when clicked.
        selectPathLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
            ActivityResultCallback { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    val rootDataFile = result.data?.data
                    rootDataFile?.also {
                        // A persistable grant keeps read and write access to the tree after
                        // restarts; without it the stored URI could not be used later.
                        requireContext().contentResolver.takePersistableUriPermission(it, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                        PreferenceManager.getDefaultSharedPreferences(requireContext()).edit().putString("automatic_backup_document_uri", rootDataFile.toString()).apply()
                        updatePathPref()
                    } ?: Toast.makeText(requireContext(), "Invalid backup directory", Toast.LENGTH_LONG).show()
                }
            })

        selectGoogleAccount = registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
            ActivityResultCallback { result ->
                GDriveService.handleSignInResult(requireContext(), result,
                    {
                        email ->
                        prefs.edit().putString("gdrive_account", email).apply()
                        updateGDriveAccount()
                    },
                    {
                        throwable ->
                        if (throwable is ApiException && throwable.status == Status.RESULT_INTERNAL_ERROR) {
                            updateGDriveAccount()
                        }
                        else {
                            // Any other failure unchecks Drive backup, logs the throwable and
                            // tells the user authorization is missing.
                            gdriveEnable?.isChecked = false
                            CrashlyticsHelper.getInstance().logNonFatal(throwable)
                            MaterialAlertDialogBuilder(requireContext())
                                .setTitle(R.string.gdrive_auth_missing_title)
                                .setMessage(R.string.gdrive_auth_missing_message)
                                .setPositiveButton(R.string.ok) { p0, _ ->  p0.dismiss()}
                                .show()

                        }
                    })
            })
    }

    override fun onCreated() {
        // Every backup key is passed here. The five Drive keys are also passed to the subscription
        // call below.
        disableProFeatures(listOf("automatic_backup", "auto_backup_schedule_mode", "auto_backup_weekday", "automatic_backup_time", "automatic_backup_path", "auto_backup_keepbackups",
            "gdrive_backup", "gdrive_account", "gdrive_prefix", "gdrive_backup_keepbackups", "gdrive_upload_on_metered_networks"))
        replaceProSubscriptionFeatures(listOf("gdrive_backup", "gdrive_account", "gdrive_prefix", "gdrive_backup_keepbackups", "gdrive_upload_on_metered_networks"))
    }

    override fun onResume() {
        super.onResume()
        updateTimePref()
        updatePathPref()
        // Checks the account only when Drive backup is enabled, a subscription exists and the
        // resume does not follow the account picker.
        if (prefs.getBoolean("gdrive_backup", false) && PreferencesHelper.hasSubscription(packageChecker.preferences) && !isResumingFromSelectGoogleAccount) {
            updateGDriveAccount()
        }
        isResumingFromSelectGoogleAccount = false
    }

    override fun onStop() {
        // Runs on every stop, so changed schedule, time or path settings reach the worker when the
        // user leaves the screen.
        BackupWorker.updateAutoBackupWorker(requireContext(), true)
        super.onStop()
    }

    private fun updateTimePref() {
        // Load saved preferences for time
        val cal = Calendar.getInstance()
        // Sets year, month and day to 0 and the time to 21:00:00, so the default backup time is
        // 21:00.
        cal[0, 0, 0, 21, 0] = 0
        val defaultVal = cal.timeInMillis
        val selectedTime = prefs.getLong("automatic_backup_time", defaultVal)
        timeCal.timeInMillis = selectedTime

        val time = findPreference<PreferenceScreen>("automatic_backup_time")
        time?.summary = DateFormatter(context).formatTime(timeCal.time)
    }

    private fun updatePathPref() {

        val path = findPreference<PreferenceScreen>("automatic_backup_path")
        if (path != null) {
            path.summary = BackupWorker.getBackupLocationName(requireContext(), prefs)
            // Shows a tinted warning icon when no location is set or its access grant is gone;
            // otherwise the icon is removed.
            path.icon = if (!BackupWorker.isBackupLocationSet(prefs) || !BackupWorker.hasBackupLocationGrant(requireContext(), prefs)) {
                ResourcesCompat.getDrawable(resources, R.drawable.triangle_exclamation, null)?.also {
                    it.setTint(ResourcesCompat.getColor(resources, R.color.warning, null))
                }
            }
            else null
        }
    }

    private fun updateGDriveAccount() {
        val gdriveAccount = findPreference<PreferenceScreen>("gdrive_account")
        if (gdriveAccount != null) {
            // A loading text and animated icon stay until the coroutine below replaces them.
            gdriveAccount.summary = getString(R.string.loading)
            gdriveAccount.icon = getAnimatedProgressIcon()
            lifecycleScope.launch {
                // The saved email is the summary unless the check fails.
                var summary = prefs.getString("gdrive_account", null)
                var showWarning = false
                val gdriveService = GDriveService.getGDriveService(requireContext())
                try {
                    // A null service throws at the !! and is caught below, so it ends in the same
                    // auth-missing warning.
                    gdriveService!!.checkPermission()
                    gdriveIntent = null
                } catch (e: Exception) {
                    // The fragment may have detached during the check, so results are applied
                    // through runIfAttached.
                    runIfAttached {
                        showWarning = true
                        summary = it.getString(R.string.gdrive_auth_missing)
                        // If several of these types match, the last one's intent wins. If none
                        // matches, gdriveIntent keeps its earlier value.
                        if (e is UserRecoverableException) {
                            gdriveIntent = e.intent
                        }
                        if (e is UserRecoverableAuthException) {
                            gdriveIntent = e.intent
                        }
                        if (e is UserRecoverableAuthIOException) {
                            gdriveIntent = e.intent
                        }
                    }
                }
                // Applies the final summary and either the warning icon or no icon, replacing the
                // loading state.
                runIfAttached {
                    gdriveAccount.summary = summary
                    if (showWarning) {
                        gdriveAccount.icon =
                            ResourcesCompat.getDrawable(it.resources, R.drawable.triangle_exclamation, null)?.also { drawable ->
                                drawable.setTint(ResourcesCompat.getColor(it.resources, R.color.warning, null))
                            }
                    } else {
                        gdriveAccount.icon = null
                    }
                }
            }
        }
    }
}
