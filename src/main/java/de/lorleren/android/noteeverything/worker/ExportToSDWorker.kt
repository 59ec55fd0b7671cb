/*
 * Exports each text note outside the recycle bin as a plain-text file into a document tree chosen
 * by the user. enqueue passes the tree Uri as input data under "targetUri". doTheWork checks that
 * the Uri points to a writable directory, removes earlier export files, then writes one file per
 * note, named from the note's id and a safe form of its title built by sanitizeFilename. Results
 * and errors are reported through title and text, and each return gives Result.success(), failures
 * included.
 */
package de.lorleren.android.noteeverything.worker

import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.BaseColumns

import androidx.documentfile.provider.DocumentFile
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.provider.Notes
import de.lorleren.android.noteeverything.util.AnalyticsHelper
import de.lorleren.android.noteeverything.util.CrashlyticsHelper
import de.lorleren.android.noteeverything.util.StorageAccessHelper

import java.io.BufferedWriter
import java.io.IOException
import java.io.OutputStreamWriter
import java.text.Normalizer

class ExportToSDWorker(appContext: Context, workerParams: WorkerParameters) : BaseWorker(appContext, workerParams) {

    companion object {
        private const val WORK_NAME = "exportToSD"
        /**
         * With KEEP, a second request made while an export is pending or running is dropped along
         * with its target Uri, so the first target is the one used.
         */
        fun enqueue(context: Context, target: Uri) {
            val worker = OneTimeWorkRequest.Builder(ExportToSDWorker::class.java)
            val builder = Data.Builder()
            builder.putString("targetUri", target.toString())
            val input = builder.build()
            worker.setInputData(input)
            val instance = WorkManager.getInstance(context)
            instance.enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.KEEP, worker.build())
        }
    }

    override val cancelNotificationAfterWork = false
    init {
        title = getString(R.string.task_export)
    }

    override suspend fun doTheWork(): Result {
        // A missing or empty input yields null from getUri, which is folded into Uri.EMPTY so that
        // one check covers both cases.
        val targetUri = inputData.getUri("targetUri") ?: Uri.EMPTY
        if (targetUri == Uri.EMPTY) {
            currentProgress = 0
            maxProgress = 0
            val result = Result.success()
            title = applicationContext.getString(
                R.string.export_target_error,
                inputData.getString("targetUri").orEmpty()
            )
            CrashlyticsHelper.getInstance()
                .logNonFatal(Exception("ExportToSDWorker: targetUri is empty"))
            return result
        }

        var targetFile: DocumentFile? = null
        // Any exception from fromTreeUri leaves targetFile null, which sends the run into the
        // error branch below.
        try {
            targetFile = DocumentFile.fromTreeUri(applicationContext, targetUri)
        }
        catch (iae: java.lang.Exception) {}
        // Writing needs a directory the app can write to. Otherwise the error names the folder, or
        // the Uri's last path segment when no DocumentFile could be built.
        if (targetFile == null || !targetFile.isDirectory || !targetFile.canWrite()) {
            currentProgress = 0
            maxProgress = 0
            val result = Result.success()
            title = applicationContext.getString(
                R.string.export_target_error,
                targetFile?.name ?: targetUri.lastPathSegment
            )
            return result
        }

        currentProgress = 0
        maxProgress = -1
        val projection = arrayOf(BaseColumns._ID, "title", "body")
        val selection = "type=? AND folder!=?"
        // text notes that are not in the recycle bin
        val args = arrayOf("0", "▼")
        val cursor = applicationContext.contentResolver.query(
            Notes.CONTENT_URI,
            projection,
            selection,
            args,
            null
        )

        if (cursor != null) {
            try {
                if (cursor.count > 0) {
                    // clear existing files
                    val ownFiles = targetFile.listFiles()
                    for (ownFile in ownFiles) {
                        val fileName = ownFile.name
                        if (fileName?.matches(Regex("text\\d+_.*\\.txt")) == true) ownFile.delete()
                    }

                    maxProgress = cursor.count
                    currentProgress = 0
                    // The charset name comes from a string resource. An unsupported name makes
                    // OutputStreamWriter throw an IOException, which is caught for each note
                    // below.
                    val encoding = getString(R.string.default_encoding)
                    var exportedNotesCount = 0
                    while (cursor.moveToNext()) {
                        val id = cursor.getLong(0)
                        val title = cursor.getString(1)
                        val body = cursor.getString(2)

                        var targetFileName = ""
                        var exportSucceeded = false
                        var error: IOException? = null
                        // Only IOExceptions are caught per note, so a failed file is logged and
                        // the loop moves on. Any other exception leaves the loop for the outer
                        // catch and ends the export.
                        try {
                            val sanitizedTitle = sanitizeFilename(title)
                            // Example: note 42 titled "Θέμα 1" gets the name "text42_Thema_1".
                            targetFileName = "text${id}_$sanitizedTitle"
                            val file = StorageAccessHelper.createFile(targetFile, 0, targetFileName)
                            val fileDescriptor =
                                applicationContext.contentResolver.openFileDescriptor(file.uri, "w")
                            // The stream closes the descriptor when it is closed, so closing bw
                            // below also releases the file.
                            val autoclosingOuputStream = ParcelFileDescriptor.AutoCloseOutputStream(fileDescriptor)
                            val writer = OutputStreamWriter(
                                autoclosingOuputStream,
                                encoding
                            )
                            val bw = BufferedWriter(writer)
                            bw.use {
                                bw.write(title)
                                bw.write("\n")
                                bw.write(body)
                            }
                            exportedNotesCount++
                            exportSucceeded = true
                        }
                        catch (iox: IOException) {
                            error = iox
                        }

                        // Getting here without success means the IOException catch ran, so error
                        // is set and the !! cannot fail. The title keeps only the latest failure
                        // message.
                        if (!exportSucceeded) {
                            CrashlyticsHelper.getInstance().logMessage("Tried to export a note to filename: $targetFileName")
                            CrashlyticsHelper.getInstance().logMessage("Target file: $targetFile")
                            CrashlyticsHelper.getInstance().logNonFatal(error!!)
                            this.title = getString(R.string.error_writing_file) + ": ${error?.message}"
                        }
                        currentProgress++
                    }
                    // The success title replaces an error title only when every row was written;
                    // otherwise the last error message stays visible.
                    if (exportedNotesCount == cursor.count) title = getString(R.string.notes_exported)
                    AnalyticsHelper.getInstance().logExportTextnotes(exportedNotesCount)
                } else {
                    // With no matching notes, the message goes to text and progress shows as
                    // complete, 1 of 1.
                    text = getString(R.string.no_notes_exported)
                    currentProgress = 1
                    maxProgress = 1
                }
            } catch (ex: Exception) {
                // Failures outside the per-note catch, such as listing or deleting old files,
                // reset progress to zero and show the message.
                currentProgress = 0
                maxProgress = 0
                title = getString(R.string.error_sdcard_access) + ": ${ex.message}"
                CrashlyticsHelper.getInstance().logNonFatal(ex)
            } finally {
                cursor.close()
            }
        }
        val result = Result.success()
        return result
    }

    /**
     * Maps each Greek letter, plain or with tonos, to a Latin spelling. η and ω map to ē and ō,
     * whose macrons removeDiacritics later strips.
     */
    private val greekReplacement = mapOf(
        "α" to "a",
        "Α" to "A",
        "β" to "b",
        "Β" to "B",
        "γ" to "g",
        "Γ" to "G",
        "δ" to "d",
        "Δ" to "D",
        "ε" to "e",
        "Ε" to "E",
        "ζ" to "z",
        "Ζ" to "Z",
        "η" to "ē",
        "Η" to "Ē",
        "θ" to "th",
        "Θ" to "Th",
        "ι" to "i",
        "Ι" to "I",
        "κ" to "k",
        "Κ" to "K",
        "λ" to "l",
        "Λ" to "L",
        "μ" to "m",
        "Μ" to "M",
        "ν" to "n",
        "Ν" to "N",
        "ξ" to "x",
        "Ξ" to "X",
        "ο" to "o",
        "Ο" to "O",
        "π" to "p",
        "Π" to "P",
        "ρ" to "r",
        "Ρ" to "R",
        "σ" to "s",
        "Σ" to "S",
        "ς" to "s",
        "τ" to "t",
        "Τ" to "T",
        "υ" to "u",
        "Υ" to "U",
        "φ" to "ph",
        "Φ" to "Ph",
        "χ" to "ch",
        "Χ" to "Ch",
        "ψ" to "ps",
        "Ψ" to "Ps",
        "ω" to "ō",
        "Ω" to "Ō",
        "ά" to "a",
        "Ά" to "A",
        "έ" to "e",
        "Έ" to "E",
        "ή" to "i",
        "Ή" to "I",
        "ί" to "i",
        "Ί" to "I",
        "ό" to "o",
        "Ό" to "O",
        "ύ" to "u",
        "Ύ" to "U",
        "Ώ" to "O",
        "ώ" to "o"
    )

    /**
     * Builds an ASCII name in three steps: Greek letters are transliterated, remaining accents are
     * stripped, and each char other than A-Z, a-z and 0-9 becomes an underscore. Example: "ηλιος,
     * café" becomes "ēlios, café", then "elios, cafe", then "elios__cafe". Greek letters not in
     * the map, such as ϊ, reduce to a bare Greek letter and end up as an underscore.
     */
    private fun sanitizeFilename(title: String): String {
        val replaced = title.map { letter ->
            val rep = greekReplacement[letter.toString()]
            rep ?: letter
        }.joinToString("")
        val nodiac = removeDiacritics(replaced)
        val sb = StringBuilder()
        // One char is appended per index, so sb.length equals i, and the loop stops at whichever
        // is shorter, 100 or the text length.
        for (i in 0 until 100) {
            if (sb.length >= 100 || i >= nodiac.length) break
            when (val c = nodiac[i]) {
                in 'a'..'z' -> sb.append(c)
                in 'A'..'Z' -> sb.append(c)
                in '0'..'9' -> sb.append(c)
                else -> sb.append("_")
            }
        }
        return sb.toString()
    }

    private fun removeDiacritics(title: String): String {
        // NFD splits an accented letter into its base letter plus combining marks (category Mn),
        // and the regex removes those marks, so "é" becomes "e".
        val normalized = Normalizer.normalize(title, Normalizer.Form.NFD)
        return normalized.replace("\\p{Mn}+".toRegex(), "")
    }
}
