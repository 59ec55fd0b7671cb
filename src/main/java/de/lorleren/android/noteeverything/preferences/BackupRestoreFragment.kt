/*
 * Runs the backup and restore settings screen for local backup files and Google Drive backups.
 * onCreated wires the preference clicks: backup enqueues a worker, restore and delete gather
 * backup files on an IO coroutine and show them in a list dialog, and Drive restore lists remote
 * files and downloads the chosen one. Every chosen or downloaded file goes through confirmAction,
 * which enqueues RestoreWorker and shows a progress dialog, or deletes the file. A preference's
 * icon is set to an animated progress icon before background work and cleared on the main thread
 * afterwards. onResume rebuilds the local and cloud status summaries from timestamps in the
 * default SharedPreferences, which prefs and df (both set in onCreated) read and format.
 */
package de.lorleren.android.noteeverything.preferences

import android.app.Activity.RESULT_OK
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.PreferenceScreen

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.gdrive.GDriveService
import de.lorleren.android.noteeverything.util.CrashlyticsHelper
import de.lorleren.android.noteeverything.util.DateFormatter
import de.lorleren.android.noteeverything.util.FileComparator
import de.lorleren.android.noteeverything.util.FileUtil
import de.lorleren.android.noteeverything.util.StorageAccessHelper
import de.lorleren.android.noteeverything.worker.BackupWorker
import de.lorleren.android.noteeverything.worker.RestoreWorker

import java.io.IOException
import java.util.Arrays
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Long work runs in lifecycleScope on Dispatchers.IO, and any dialog is built inside
 * withContext(Dispatchers.Main) or the attach-checking helpers, because views and dialogs need the
 * main thread.
 */
class BackupRestoreFragment : NEPreferenceFragment() {
    /**
     * Default shared preferences, assigned in onCreated; they supply the success and failure
     * timestamps, the failure reasons and the backup folder URI under the key
     * automatic_backup_document_uri.
     */
    lateinit var prefs: SharedPreferences
    /**
     * Formats epoch-millisecond timestamps for status summaries and dialog messages; it is created
     * in onCreated from the fragment context.
     */
    lateinit var df: DateFormatter

    /**
     * Set once the restore dialog has opened because of the launching intent, so later resumes of
     * this fragment instance do not open it again; it is a plain field and is not written to any
     * saved state.
     */
    private var restoreShown = false

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.prefs_backup_restore, rootKey)
    }

    override fun onCreated() {
        activity?.setTitle(R.string.preferences_cat_backuprestore)

        prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())

        df = DateFormatter(requireContext())

        // Each click listener returns true to mark the click as handled; the backup itself runs in
        // BackupWorker, so this only shows a toast and enqueues it.
        findPreference<Preference>("backup")?.setOnPreferenceClickListener {
            Toast.makeText(requireContext(), R.string.backup_started, Toast.LENGTH_LONG).show()

            BackupWorker.enqueueManualBackup(requireContext())

            true
        }

        findPreference<Preference>("restore")?.setOnPreferenceClickListener {
            showRestoreDialog()
            true
        }

        findPreference<Preference>("delete")?.setOnPreferenceClickListener {
            showDeleteDialog()
            true
        }

        // A non-null icon means a Drive listing is still running, so repeated taps are ignored
        // until the coroutine clears the icon.
        findPreference<Preference>("restore_from_gdrive")?.setOnPreferenceClickListener {
            // is reset in coroutine
            if (it.icon == null) {
                restoreFromGDrive()
            }
            true
        }

        // Shows the stored Drive account name, or an empty summary if none has been saved.
        findPreference<PreferenceScreen>("gdrive_account")?.summary =
            PreferenceManager.getDefaultSharedPreferences(requireContext())
                .getString("gdrive_account", "")
        
        // Local backup actions go to the pro gate and the Drive restore to the subscription gate,
        // each passed as a list of preference keys.
        this.disableProFeatures(listOf("automatic_backup", "backup", "restore", "delete"))
        this.disableProSubscriptionFeatures(listOf("restore_from_gdrive"))

    }

    override fun onResume() {
        super.onResume()
        // Recomputed on every resume so the status summaries show the timestamps stored at that
        // moment.
        updateBackupStatus()

        if (!restoreShown) {
            // Only a launch intent with this exact action opens the restore dialog automatically.
            if (activity?.intent?.action == "de.lorleren.android.noteeverything.start_restore_activity") {
                restoreShown = true
                showRestoreDialog()
            }
        }
    }

    /**
     * Both status rows use the same rules and differ only in the three preference keys they read;
     * a missing row is skipped.
     */
    private fun updateBackupStatus() {
        var pref = findPreference<PreferenceScreen>("local_backup_status")
        if (pref != null) {
            updatePreference(pref, "last_autobackup_success", "last_backup_failure", "last_backup_failure_reason")
        }
        
        pref = findPreference("cloud_backup_status")
        if (pref != null) {
            updatePreference(pref, "last_cloudbackup_success", "last_gdrive_backup_failure", "last_gdrive_backup_failure_reason")
        }
    }

    /**
     * Picks one of three summaries. If both timestamps are 0 the backup is reported as never done.
     * Any failure timestamp above 0 wins over a success, whichever is newer, and the click shows
     * the failure time and reason. Otherwise the last success is shown as on time or delayed.
     * Example: lastBackup = 0 and lastFailure = 0 gives the "never" text with an error tint,
     * because inTime stays false.
     */
    private fun updatePreference(pref: PreferenceScreen, lastSuccessKey: String, lastFailureKey: String, failureReasonKey: String) {
        val lastBackup = prefs.getLong(lastSuccessKey, 0)
        val lastFailure = prefs.getLong(lastFailureKey, 0)
        val failureReason = prefs.getString(failureReasonKey, "")

        // Stays false in the "never" and failure branches, so those rows get the error color.
        var inTime = false
        if (lastBackup == 0L && lastFailure == 0L) {
            pref.summary = getString(R.string.backup_status_summary_success, getString(R.string.never))
        } else if (lastFailure > 0) {
            // backup failed
            pref.summary = getString(R.string.backup_failure_summary)
            // The detail dialog captures lastFailure and failureReason as read at this refresh.
            pref.setOnPreferenceClickListener {
                MaterialAlertDialogBuilder(requireContext()).
                setMessage("${getString(R.string.last_backup_try, df.formatShortDateTime(Date(lastFailure)))}\n\n" +
                        getString(R.string.failure_reason, failureReason)).
                setPositiveButton(R.string.ok, null).
                show()
                true
            }
        } else {
            // Reads the success key again and compares its age against the backup interval.
            inTime = getBackupInTime(lastSuccessKey)
            if (inTime) {
                pref.summary = getString(R.string.backup_status_summary_success, df.formatShortDateTime(Date(lastBackup)))
            } else {
                pref.summary = getString(R.string.backup_status_summary_delayed, df.formatShortDateTime(Date(lastBackup)))
            }
        }
        val iconColor = getStatusColor(inTime)
        // Tints the row's existing icon only; a row without an icon keeps no tint.
        pref.icon?.setTint(iconColor)
    }
    
    /**
     * A backup counts as on time when the milliseconds since the last success are fewer than the
     * loose interval. Example: an interval of 86,400,000 ms and a backup 36,000,000 ms ago gives
     * true. A stored 0 makes the elapsed time the whole current epoch time, which gives false for
     * any smaller interval.
     */
    private fun getBackupInTime(pref: String): Boolean {
        val lastBackup = prefs.getLong(pref, 0)
        val backupInterval = BackupWorker.getLooseBackupInterval(prefs)
        return (System.currentTimeMillis() - lastBackup) < backupInterval
    }

    /**
     * Maps the on-time flag to the success or error color resource, with no theme applied.
     */
    private fun getStatusColor(success: Boolean): Int {
        return if (success)
            ResourcesCompat.getColor(resources, R.color.success, null)
        else
            ResourcesCompat.getColor(resources, R.color.error, null)
    }

    /**
     * Returns the formatted success time, or the "never" string when the stored value is 0 or
     * missing.
     */
    private fun getLastBackupText(pref: String): String {
        var summary: String
        val lastBackup = prefs.getLong(pref, 0)
        summary = if (lastBackup > 0) {
            df.formatShortDateTime(Date(lastBackup))
        } else {
            getString(R.string.never)
        }
        return summary
    }

    /**
     * The flag picks restore or delete wording and actions, and the key names the preference whose
     * icon shows progress.
     */
    private fun showRestoreDialog() {
        showFilesDialog(true, "restore")
    }

    private fun showDeleteDialog() {
        showFilesDialog(false, "delete")
    }

    /**
     * Opens the system file picker for any MIME type. The request code is a string resource id, so
     * onActivityResult can tell a restore pick from a delete pick. If no activity handles
     * ACTION_OPEN_DOCUMENT, the same intent is retried with ACTION_GET_CONTENT; if that also
     * fails, the error is logged as non-fatal and a toast is shown.
     */
    private fun manuallyPickFile(restore: Boolean) {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.setType("*/*")
        // Only a hint for where the picker starts; the user can browse elsewhere.
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, StorageAccessHelper.noteEverythingInitialDirUri)
        val request = if (restore) R.string.restore_from_zip else R.string.delete_backup
        try {
            startActivityForResult(intent, request)
        } catch (e: ActivityNotFoundException) {
            // try old method
            intent.action = Intent.ACTION_GET_CONTENT
            try {
                startActivityForResult(intent, request)
            } catch (e2: Exception) {
                CrashlyticsHelper.getInstance().logNonFatal(e2)

                Toast.makeText(requireContext(), R.string.error_no_file_manager, Toast.LENGTH_LONG).show()
            }
        }
    }


    /**
     * Sets the busy icon, then on IO gets the Drive service, lists the backups newest first and
     * shows them in a list dialog. A missing service shows an authorization message, a listing
     * error shows a retry message, and an empty list shows "no backups found".
     */
    private fun restoreFromGDrive() {
        (findPreference<Preference>("restore_from_gdrive"))?.let { pref ->
            pref.icon = getAnimatedProgressIcon()
            lifecycleScope.launch(Dispatchers.IO) {
                // A null service is handled as missing Drive authorization.
                val service = GDriveService.getGDriveService(requireContext())
                if (service == null) {
                    withContext(Dispatchers.Main) {
                        MaterialAlertDialogBuilder(requireContext())
                            .setTitle(R.string.gdrive_auth_missing_title)
                            .setMessage(R.string.gdrive_auth_missing_message)
                            .setPositiveButton(R.string.ok, null)
                            .show()
                    }
                } else {
                    // A listing error clears the icon here and returns early, so the shared reset
                    // at the end is skipped.
                    val files = try {
                        service.getBackupFilesList(false)
                    } catch (e: Exception) {
                        withContext(Dispatchers.Main) {
                            pref.icon = null
                            MaterialAlertDialogBuilder(requireContext())
                                .setTitle(R.string.error_general)
                                .setMessage(R.string.please_try_again)
                                .setPositiveButton(R.string.ok, null)
                                .show()
                        }
                        return@launch
                    }
                    // Sorted descending by creation time in milliseconds, so the newest backup
                    // comes first.
                    val sortedFileArray = files.sortedByDescending { it.createdTime.value }.toTypedArray()
                    if (sortedFileArray.isEmpty()) {
                        withContext(Dispatchers.Main) {
                            MaterialAlertDialogBuilder(requireContext()).setTitle(R.string.restore_backup).
                            setMessage(R.string.no_backups_found).
                            setPositiveButton(R.string.ok, null).
                            show()
                        }
                    } else {
                        // The adapter is built on the IO thread; the dialog itself is shown on
                        // Main.
                        val adapter = GDriveRestoreFileAdapter(requireContext(), sortedFileArray)
                        withContext(Dispatchers.Main) {
                            MaterialAlertDialogBuilder(requireContext()).setTitle(R.string.restore_backup).
                            setAdapter(adapter) { di, which ->
                                val file = (di as AlertDialog).listView.getItemAtPosition(which) as com.google.api.services.drive.model.File
                                try {
                                    downloadFile(file.id)
                                } catch (ue: Exception) {
                                    MaterialAlertDialogBuilder(this@BackupRestoreFragment.requireContext())
                                        .setTitle(R.string.error)
                                        .setMessage(R.string.gdrive_download_failed)
                                        .setPositiveButton(R.string.ok, null)
                                        .show()
                                }
                            }.
                            setNegativeButton(R.string.cancel, null).
                            show()
                        }
                    }
                }
                // Runs right after the dialog is shown, so the busy flag is cleared while the list
                // is still open, not when it closes.
                withContext(Dispatchers.Main) {
                    pref.icon = null
                }
            }
        }
    }

    /**
     * Downloads one Drive file and then asks the user to confirm a restore of it. The target is
     * gdrive_recovery.zip inside the chosen backup folder when a folder URI is stored and its
     * grant is still held; otherwise it is the same name in the app data directory, exposed
     * through the app's FileProvider authority.
     */
    fun downloadFile(fileId: String) {
        (findPreference<Preference>("restore_from_gdrive"))?.let { pref ->
            pref.icon = getAnimatedProgressIcon()
            lifecycleScope.launch(Dispatchers.IO) {
                // download file and start restore
                val backupDirUri = Uri.parse(prefs.getString("automatic_backup_document_uri", "") ?: "")
                // A folder without a held grant is not used, and the download falls back to the
                // app data directory.
                val dir = if (backupDirUri != Uri.EMPTY && StorageAccessHelper.hasGrant(
                        requireContext(),
                        backupDirUri
                    )
                )
                    DocumentFile.fromTreeUri(requireContext(), backupDirUri)
                else
                    null
                // Any exception while building the app data target makes it null, and then no
                // download happens.
                var targetFile: DocumentFile? = if (dir == null) {
                    // no backup dir set => download to App Data dir
                    try {
                        val appDataDir =
                            FileUtil.getAppDataDir(requireContext(), -1)
                        val file = FileProvider.getUriForFile(
                            requireContext(),
                            "de.lorleren.android.noteeverything.files",
                            java.io.File(appDataDir, "gdrive_recovery.zip")
                        )
                        DocumentFile.fromSingleUri(requireContext(), file)
                    } catch (_: Exception) {
                        null
                    }
                } else {
                    // store in given dir
                    dir.createFile("", "gdrive_recovery.zip")
                }
                val service = GDriveService.getGDriveService(requireContext())
                if (targetFile != null && service != null) {
                    try {
                        // Opened in write mode; AutoCloseOutputStream closes the descriptor when
                        // use closes the stream, including after a download error.
                        val fileDescriptor = requireContext().contentResolver.openFileDescriptor(targetFile.uri, "w")
                        val os = ParcelFileDescriptor.AutoCloseOutputStream(fileDescriptor)
                        os.use { service.downloadFile(fileId, it) }
                        withContext(Dispatchers.Main) {
                            // The restore still needs the user's confirmation; downloading only
                            // puts the file in place.
                            confirmAction(true, targetFile)
                        }
                    } catch (e: Exception) {
                        withContext(Dispatchers.Main) {
                            MaterialAlertDialogBuilder(requireContext())
                                .setTitle(R.string.error)
                                .setMessage(R.string.gdrive_download_failed)
                                .setPositiveButton(R.string.ok, null)
                                .show()
                        }
                    }
                }
                // Runs on every path that reaches the end of the coroutine, clearing the busy
                // icon.
                withContext(Dispatchers.Main) {
                    pref.icon = null
                }
            }
        }
    }
    
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            val uri = data?.getData()
            if (uri != null) {
                if (requestCode == R.string.restore_from_zip) {
                    // open as single file
                    confirmAction(true, DocumentFile.fromSingleUri(requireContext(), uri))
                }
                if (requestCode == R.string.delete_backup) {
                    confirmAction(false, DocumentFile.fromSingleUri(requireContext(), uri))
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun clearProgressIcon(prefKey: String) {
        findPreference<Preference>(prefKey)?.icon = null
    }

    /**
     * Collects backup files on IO from the app data directory and, when a folder URI is stored and
     * granted, from that folder, then shows them for restore or delete. An IOException during
     * collection clears the icon, shows a storage error toast and stops.
     */
    private fun showFilesDialog(restore: Boolean, prefKey: String) {

        findPreference<Preference>(prefKey)?.icon = getAnimatedProgressIcon()

        lifecycleScope.launch(Dispatchers.IO) {
            val files: MutableList<DocumentFile> = ArrayList()
            try {
                // App data files are always included; the folder is added only when the setting
                // exists and the grant is still held.
                files.addAll(RestoreWorker.getRestoreFilesFromAppDataDir(requireContext()))

                val pref = PreferenceManager.getDefaultSharedPreferences(requireContext())
                // backup pref exists?
                val uriString = pref.getString("automatic_backup_document_uri", null)
                if (uriString != null) {
                    // check permissions
                    val uri = Uri.parse(uriString)
                    if (StorageAccessHelper.hasGrant(requireContext(), uri)) {
                        val dir = DocumentFile.fromTreeUri(
                            requireContext(),
                            uri
                        )
                        files.addAll(RestoreWorker.getRestoreFiles(dir))
                    }
                }
            } catch (ex: IOException) {
                withContext(Dispatchers.Main) {
                    clearProgressIcon(prefKey)

                    Toast.makeText(
                        requireContext(),
                        R.string.error_sdcard_access,
                        Toast.LENGTH_LONG
                    ).show()
                }
                return@launch
            }

            val dialogTitle = if (restore) R.string.restore_backup else
                R.string.delete_backup

            val restoreFiles: Array<DocumentFile> = files.toTypedArray<DocumentFile>()
            // This first order only matters for an empty array; a non-empty array is sorted again
            // below after its metadata is refreshed.
            Arrays.sort(restoreFiles, FileComparator())

            if (restoreFiles.isEmpty()) {
                runOnMainIfAttached {
                    clearProgressIcon(prefKey)

                    MaterialAlertDialogBuilder(requireContext())
                        .setTitle(dialogTitle)
                        .setMessage(R.string.no_backups_found)
                        .setPositiveButton(R.string.ok, null).setNegativeButton(
                            R.string.pick_a_file
                        ) { dialog: DialogInterface?, which: Int ->
                            manuallyPickFile(
                                restore
                            )
                        }
                        .show()
                }
            } else {

                // Stays null unless the runIfAttached block runs; when it stays null, no dialog is
                // built for the non-empty case.
                var adapter: RestoreFileAdapter? = null

                runIfAttached {
                    // make sure modification dates and names are refreshed
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        for (file in restoreFiles) {
                            requireContext().contentResolver.refresh(
                                file.uri,
                                null,
                                null
                            )
                        }
                    }
                    // Newest modification first, and equal times are ordered by name descending.
                    // Example: b.zip and a.zip with the same lastModified are listed as b.zip,
                    // then a.zip.
                    restoreFiles.sortWith(compareByDescending<DocumentFile> { it.lastModified() }.
                    thenByDescending{
                        it.name
                    })
                    adapter = RestoreFileAdapter(
                        requireContext(),
                        restoreFiles
                    )
                }

                adapter?.let { fileAdapter ->
                    runOnMainIfAttached {
                        clearProgressIcon(prefKey)

                        MaterialAlertDialogBuilder(requireContext())
                            .setTitle(dialogTitle)
                            .setAdapter(fileAdapter) { di: DialogInterface?, which: Int ->
                                confirmAction(
                                    restore,
                                    (di as AlertDialog).listView
                                        .getItemAtPosition(which) as DocumentFile
                                )
                            }
                            .setPositiveButton(
                                R.string.pick_a_file
                            ) { dialog: DialogInterface?, which: Int ->
                                manuallyPickFile(
                                    restore
                                )
                            }
                            .setNegativeButton(R.string.cancel, null)
                            .show()
                    }
                }
            }
        }
    }

    /**
     * Asks for confirmation before acting on the file and does nothing for a null file. Restore
     * enqueues RestoreWorker and adds RestoreProgressDialogFragment through the parent fragment
     * manager. Delete removes the file and ignores the result, and does not reload any open list.
     */
    fun confirmAction(restore: Boolean, selectedFile: DocumentFile?) {
        val message = if (restore) R.string.really_restore_backup else R.string.really_delete_backup_file
        val actionTitle = if (restore) R.string.restore_backup else R.string.delete

        if (selectedFile != null) {
            MaterialAlertDialogBuilder(requireContext())
                .setMessage(getString(message, selectedFile.getName()))
                .setPositiveButton(
                    actionTitle
                ) { dialog: DialogInterface?, which: Int ->
                    if (restore) {
                        RestoreWorker.enqueue(
                            requireContext(),
                            selectedFile
                        )

                        parentFragmentManager.beginTransaction().add(
                            RestoreProgressDialogFragment(),
                            "RestoreProgressDialogFragment"
                        ).commit()
                    } else {
                        // Files under the app's own FileProvider authority, such as the Drive
                        // download in the app data directory, are deleted through the content
                        // resolver; other document URIs use DocumentFile.delete.
                        if (selectedFile.getUri().authority == "de.lorleren.android.noteeverything.files") {
                            requireContext().contentResolver.delete(selectedFile.getUri(), null, null)
                        } else {
                            selectedFile.delete()
                        }
                    }
                }.setNegativeButton(
                    R.string.cancel,
                    null
                )
                .show()
        }
    }

    /**
     * Shows backup files in the shared row layout. super.getView inflates the row and fills the
     * title view from toString, and the code then overwrites the title with the file name.
     */
    private class RestoreFileAdapter(c: Context, objects: Array<DocumentFile>) :
        ArrayAdapter<DocumentFile>(
            c,
            R.layout.restore_file_row,
            R.id.lblNoteTitle,
            objects
        ) {
        var df: DateFormatter = DateFormatter(c)

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = super.getView(position, convertView, parent)
            // getItem cannot return null here because position comes from this adapter's own
            // array.
            val file = getItem(position)!!

            // Documents without a name show the "unnamed" string.
            val title =
                file.name ?: context.getString(R.string.unnamed)
            (view.findViewById<View>(R.id.lblNoteTitle) as TextView).text = title

            var date = ""
            // A lastModified of 0 leaves the date blank.
            if (file.lastModified() > 0) {
                date = df.formatShortDateTime(Date(file.lastModified()))
            }
            (view.findViewById<View>(R.id.lblNoteDate) as TextView).text = date

            (view.findViewById<View>(R.id.lblPath) as TextView).setText("")

            return view
        }
    }


    /**
     * Same row layout as RestoreFileAdapter, but for Drive file metadata; the date comes from the
     * file's creation time in milliseconds.
     */
    private class GDriveRestoreFileAdapter(c: Context, objects: Array<com.google.api.services.drive.model.File>) :
        ArrayAdapter<com.google.api.services.drive.model.File>(
            c,
            R.layout.restore_file_row,
            R.id.lblNoteTitle,
            objects
        ) {
        var df: DateFormatter = DateFormatter(c)

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = super.getView(position, convertView, parent)
            val file = getItem(position)!!

            val title =
                file.name ?: context.getString(R.string.unnamed)
            (view.findViewById<View>(R.id.lblNoteTitle) as TextView).text = title

            var date = ""
            // A creation time of 0 or less leaves the date label empty.
            if (file.createdTime.value > 0) {
                date = df.formatShortDateTime(Date(file.createdTime.value))
            }
            (view.findViewById<View>(R.id.lblNoteDate) as TextView).text = date

            (view.findViewById<View>(R.id.lblPath) as TextView).setText("")

            return view
        }
    }
}
