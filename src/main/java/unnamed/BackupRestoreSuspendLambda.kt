package unnamed

import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.preference.Preference
import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.preferences.BackupRestoreFragment
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun BackupRestoreFragment.backupToDrive(fileName: String, preference: Preference)
{
    // document tree chosen for automatic backups, if any
    val uri = prefs.getString("automatic_backup_document_uri", "") ?: ""
    var keepRunningUri: zc4? = null

    val parsedUri = Uri.parse(uri)
    // An unset or inaccessible tree falls back to the app-storage file below.
    if (parsedUri != Uri.EMPTY && DocumentUris.isAccessible(requireContext(), parsedUri)) {
        keepRunningUri = qy0.e(requireContext(), parsedUri)
    }

    val keepRunningDoc = is3<qy0?>()
    if (keepRunningUri == null) {
        // If the FileProvider lookup fails, the target stays null, nothing is written, and only
        // the finish callback runs.
        try {
            // Fall back to a file in the app's storage
            val filesDir = FileUtils.getStorageDir(requireContext(), -1, true)
            val mergedFile = File(filesDir, "gdrive_recovery.zip")
            // Receive a content Uri from the FileProvider for the mergedFile
            keepRunningDoc.a = qy0.d(
                requireContext(),
                cc1.c(
                    requireContext(),
                    "de.lorleren.android.noteeverything.files",
                    mergedFile
                )
            )
        } catch (e: Exception) {
            // fail silently
        }
    } else {
        keepRunningDoc.a = keepRunningUri.b("", "gdrive_recovery.zip")
    }

    val prefSecurity = BackupAccess.from(requireContext())
    // without a target document or access nothing is written
    if (keepRunningDoc.a != null && prefSecurity != null) {
        try {
            val outputStream = requireContext().contentResolver.openFileDescriptor(
                keepRunningDoc.a!!.g(),
                "w"
            )!!.let { ParcelFileDescriptor.AutoCloseOutputStream(it) }
            // create backup on IO dispatcher
            try {
                withContext(
                    Dispatchers.IO,
                    WriteBackupLambda(prefSecurity, fileName, outputStream, null) as (suspend CoroutineScope.() -> Any?)
                )
            } finally {
                // Closed before the success callback so the written data is complete when it runs; an
                // exception skips the callback.
                outputStream.close()
            }
            withContext(
                Dispatchers.Main,
                BackupWrittenLambda(this, keepRunningDoc, null, 0) as (suspend CoroutineScope.() -> Any?)
            )
        } catch (e2: Exception) {
            // show warning if the backup could not be written
            val dialogBuilder2 = qp2(requireContext(), 0)
            dialogBuilder2.y(R.string.backup_destination)
            dialogBuilder2.v(R.string.automatic_backup_missing_security)
            dialogBuilder2.x(R.string.automatic_backup_confirm, null)
            dialogBuilder2.r()
        }
    }
    // Runs on every path, even when no backup was written, so the preference callback always runs.
    withContext(
        Dispatchers.Main,
        BackupFinishedLambda(preference, null, 0) as (suspend CoroutineScope.() -> Any?)
    )
}

internal suspend fun fg1.emitDistinctChanges(source: pb)
{
    val tracker = eg0()
    tracker.a = ed4()
    val changes = cz5.a(1, 6, null)
    try {
        // The first value is emitted unconditionally; later ones only when unequal to the last
        // emitted.
        var last = tracker.B(changes, source)
        c(last)
        // re-read the value after every change signal and emit it only when it differs
        while (true) {
            changes.d()
            val current = tracker.B(changes, source)
            if (current != last) {
                c(current)
                last = current
            }
        }
    } catch (e: Throwable) {
        (tracker.a as mq5?)?.z(changes)
        val manager = tracker.a as mq5?
        if (manager == null) {
            ai3.b("Called dispose on a manager that has been disposed of")
        }
        manager!!.s()
        // Cleared so tracker.a no longer refers to the disposed manager; the original exception,
        // including cancellation, is rethrown.
        tracker.a = null
        throw e
    }
}
