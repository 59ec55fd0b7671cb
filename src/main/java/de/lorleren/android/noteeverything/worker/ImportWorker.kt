/*
 * Imports notes from a delimited text file picked by URI, run as background work. enqueue packs
 * the URI and an Outlook flag into the work input, and doTheWork reads them back. doTheWork reads
 * the file as Windows-1252, re-decodes it as UTF-8 where possible, and splits it into parallel
 * title and text lists through Importer. It then creates one folder per distinct title and inserts
 * one note per entry through the content resolver. Status goes out through the inherited title and
 * progress fields, and each return reports success, so failures show only in title.
 */
package de.lorleren.android.noteeverything.worker

import android.content.ContentValues
import android.content.Context
import android.net.Uri

import androidx.documentfile.provider.DocumentFile
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.provider.Folders
import de.lorleren.android.noteeverything.provider.Notes
import de.lorleren.android.noteeverything.util.AnalyticsHelper
import de.lorleren.android.noteeverything.util.CrashlyticsHelper
import de.lorleren.android.noteeverything.util.Importer
import de.lorleren.android.noteeverything.util.TextUtils

import java.io.IOException
import java.nio.ByteBuffer

class ImportWorker(context: Context, workParams: WorkerParameters) : BaseWorker(context, workParams) {
    override val cancelNotificationAfterWork = false

    init {
        title = getString(R.string.task_import_read)
    }

    override suspend fun doTheWork(): Result {
        val filename = inputData.getString("filename")
        val uri = Uri.parse(filename ?: "")
        // A missing filename is parsed from an empty string; when that equals Uri.EMPTY, progress
        // is zeroed and a non-fatal is logged, yet the work still ends as success.
        if (uri == Uri.EMPTY) {
            currentProgress = 0
            maxProgress = 0
            CrashlyticsHelper.getInstance().logNonFatal(Exception("ImportWorker: filename is empty"))
            return Result.success()
        }
        val outlookFormat = inputData.getBoolean("outlookFormat", false)
        // try not to import header of Outlook file
        val skip = if (outlookFormat) 1 else 0

        val file = DocumentFile.fromSingleUri(applicationContext, uri)
        val fileContent = try {
            val readFile = Importer.readFile(applicationContext.contentResolver, file, "Windows-1252").toString()
            // Re-decoded as UTF-8 where its Windows-1252 bytes are UTF-8 (a file without byte order mark)
            val raw = readFile.toByteArray(charset("Windows-1252"))
            // If the text does not survive a Windows-1252 round trip, it is kept as read.
            // Otherwise the bytes go through a strict UTF-8 decoder, which throws on malformed
            // input, and runCatching falls back to the original. Example: bytes C3 A4 read as two
            // Windows-1252 chars re-encode to C3 A4 and decode to one UTF-8 char.
            if (String(raw, charset("Windows-1252")) != readFile) readFile
            else runCatching { Charsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(raw)).toString() }.getOrDefault(readFile)
        } catch (e: OutOfMemoryError) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to turn an
            // oversized file into a status message.
            title = getString(R.string.task_import_error) + " Out of memory: File too big"
            return Result.success()
        } catch (e: IOException) {
            title = getString(R.string.task_import_error) + " Could not read file"
            return Result.success()
        }

        val titles = ArrayList<String>()
        val texts = ArrayList<String>()
        title = getString(R.string.task_import_parse)
        try {
            // A leading double quote selects the parser for quoted fields.
            if (fileContent.startsWith("\"")) {
                Importer.parseWithQuotes(fileContent, titles, texts)
            } else {
                Importer.parseWithOutQuotes(fileContent, titles, texts)
            }
            // Each title must pair with one text by index, so unequal list sizes mean the file is
            // rejected.
            if (texts.size == titles.size) {
                title = getString(R.string.task_import_import)
                // With the Outlook flag set and 11 parsed rows, maxProgress is 10 and both loops
                // start at index 1.
                maxProgress = texts.size - skip
                val folders = ArrayList<String>()
                for (i in skip until titles.size) {
                    // Any ► in a title becomes _, because notes store their folder as ► plus this
                    // name.
                    val folder: String = titles[i].trim().replace("►", "_")
                    // The list stops duplicate folder inserts within one import. An empty name
                    // creates no folder, but its note is still stored with folder "►".
                    if (folder.isNotEmpty() && !folders.contains(folder)) {
                        val cv = ContentValues()
                        cv.put("folder", folder)
                        applicationContext.contentResolver.insert(Folders.CONTENT_URI, cv)
                        folders.add(folder)
                    }
                    titles[i] = folder
                }

                // One ContentValues is reused and cleared on each pass.
                val cv = ContentValues()
                for (i in skip until titles.size) {
                    val text = texts[i]
                    cv.clear()
                    cv.put("type", 0)
                    cv.put("folder", "►" + titles[i])
                    val title = TextUtils.getTitleFromBody(text)
                    val body = TextUtils.getBodyWithoutTitle(text, title)
                    cv.put("title", title)
                    cv.put("body", body)
                    applicationContext.contentResolver.insert(Notes.CONTENT_URI, cv)
                    currentProgress++
                }
                title = getString(R.string.task_import_done)
                // The count logged is texts.size, which includes a skipped header row.
                AnalyticsHelper.getInstance().logCsvImported(outlookFormat, texts.size)
            } else {
                title = getString(R.string.task_import_error) + " Invalid file format"
            }
        } catch (e: Exception) {
            CrashlyticsHelper.getInstance().logNonFatal(e)
            title = getString(R.string.task_import_error) + " " + e.message
        }

        return Result.success()
    }

    companion object {
        private const val WORK_NAME = "import"

        fun enqueue(context: Context, filename: Uri, outlookFormat: Boolean) {
            val work = OneTimeWorkRequest.Builder(ImportWorker::class.java)

            val data = Data.Builder()
            data.putString("filename", filename.toString())
            data.putBoolean("outlookFormat", outlookFormat)
            work.setInputData(data.build())

            // With KEEP, a request is dropped while another work item named "import" is still
            // pending or running.
            WorkManager.getInstance(context)
                .enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.KEEP, work.build())
        }
    }
}
