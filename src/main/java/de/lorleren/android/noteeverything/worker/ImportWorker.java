/*
 * Imports notes from a CSV-style text file whose URI arrives in the input data. doWork reads the
 * whole file into memory and parses it through CsvImportHelper into two parallel lists, headers
 * and lines, which must have the same length. It then creates one folder per distinct cleaned
 * header and inserts one note per line into that header's folder, advancing progress per note.
 * When outlookFormat is set, the first entry is skipped in both passes. Errors are shown in the
 * notification, the method still returns success, and isRetryable is false.
 */
package de.lorleren.android.noteeverything.worker;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.work.WorkerParameters;

import de.lorleren.android.noteeverything.R;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import unnamed.NotesProviderContract;
import unnamed.TextCharsets;
import unnamed.AnalyticsTracker;
import unnamed.Continuation2;
import unnamed.CsvImportHelper;
import unnamed.TextResolver;
import unnamed.CharSequenceUtils;
import unnamed.StringUtils;
import unnamed.SuccessResult;
import unnamed.StringUtils2;
import unnamed.NotificationHelper;
import unnamed.AppLogger;
import unnamed.NoteTitleExtractor;
import unnamed.VoiceNoteState;
import unnamed.InputData;

public final class ImportWorker extends BaseWorker {

    @Override
    public final boolean isRetryable() {
        return false;
    }

    @Override
    public final Object doWork(Continuation2 continuation) {
        InputData inputData = this.b.b;
        String filename = inputData.getString("filename");
        if (filename == null) {
            filename = "";
        }

        Uri importedUri = Uri.parse(filename);
        if (StringUtils.areEqual(importedUri, Uri.EMPTY)) {
            this.setProgress(0);
            this.setMax(0);
            AppLogger.INSTANCE.logError(new Exception("ImportWorker: filename is empty"));
            return new SuccessResult();
        }

        // in Outlook format the first entry is skipped
        int relativeOffset = inputData.getBoolean("outlookFormat", false) ? 1 : 0;


        Context appContext = this.a;
        VoiceNoteState importedFile = NotificationHelper.fromSingleUri(appContext, importedUri);
        String content;
        try {
            Charset charset = TextCharsets.DEFAULT;
            // The whole file is held in one string, so a very large file can raise
            // OutOfMemoryError, which is caught below and reported in the notification.
            String rawContent = CsvImportHelper.readText(appContext.getContentResolver(), importedFile, "Windows-1252").toString();
            // Encoding to TextCharsets.DEFAULT and decoding with the same charset swaps any
            // character that charset cannot represent for its replacement.
            content = new String(rawContent.getBytes(charset), charset);
        } catch (OutOfMemoryError e) {
            this.title = this.getStringRes(R.string.error_importing_notes) + " Out of memory: File too big";
            this.updateNotification();
            return new SuccessResult();
        } catch (IOException e) {
            this.title = this.getStringRes(R.string.error_importing_notes) + " Could not read file";
            this.updateNotification();
            return new SuccessResult();
        }

        ArrayList headers = new ArrayList();
        ArrayList lines = new ArrayList();
        this.title = this.getStringRes(R.string.reading_file);
        this.updateNotification();
        try {
            // The parser is chosen by the first character: content starting with a double quote
            // goes to the quoted parser.
            if (content.startsWith("\"")) {
                CsvImportHelper.parseQuoted(content, headers, lines);
            } else {
                CsvImportHelper.parseUnquoted(content, headers, lines);
            }

            // Entry i pairs headers.get(i) with lines.get(i), so a size mismatch rejects the file
            // before anything is inserted.
            if (lines.size() == headers.size()) {
                this.title = this.getStringRes(R.string.importing_notes);
                this.updateNotification();
                // For example, three entries in Outlook format give a maximum of 2, and both loops
                // then handle indices 1 and 2.
                this.setMax(lines.size() - relativeOffset);
                ArrayList folderHeaders = new ArrayList();

                String category;
                int len;
                int index;
                for(index = relativeOffset, len = headers.size(); index < len; ++index) {
                    category = (String)headers.get(index);
                    // "►" is replaced so a header never contains it, since note folders below are
                    // written as "►" plus the header.
                    category = StringUtils2.replace(CharSequenceUtils.trim(category).toString(), "►", "_");
                    // folderHeaders only tracks this run, so each distinct non-empty name is
                    // inserted into the folders table at most once per import, and empty names get
                    // no folder row.
                    if (category.length() > 0 && !folderHeaders.contains(category)) {
                        ContentValues value = new ContentValues();
                        value.put("folder", category);
                        appContext.getContentResolver().insert(TextResolver.FOLDERS_URI, value);
                        folderHeaders.add(category);
                    }

                    // The cleaned name is written back so the note loop uses exactly the folder
                    // name that was inserted.
                    headers.set(index, category);
                }

                ContentValues value = new ContentValues();
                len = headers.size();

                for(index = relativeOffset; index < len; ++index) {
                    String line = (String)lines.get(index);
                    value.clear();
                    value.put("type", (Integer)0);
                    value.put("folder", "►" + headers.get(index));
                    // The body is whatever follows the first noteTitle.length() characters of the
                    // line; when the title spans the whole line, the body stays empty.
                    String noteTitle = NoteTitleExtractor.extractTitle(line);
                    String body = "";
                    if (noteTitle.length() < line.length()) {
                        body = line.substring(noteTitle.length());
                    }

                    value.put("title", noteTitle);
                    value.put("body", body);
                    appContext.getContentResolver().insert(NotesProviderContract.NOTES_URI, value);
                    this.setProgress(this.progress + 1);
                }

                this.title = this.getStringRes(R.string.all_imported);
                this.updateNotification();
                AnalyticsTracker tracker = AnalyticsTracker.instance;
                // The reported count is lines.size(), so it includes an entry skipped by the
                // offset.
                int importedCount = lines.size();
                Bundle bundle = new Bundle();
                bundle.putInt("count", importedCount);
                bundle.putBoolean("outlook", relativeOffset != 0);
                tracker.backend.logEvent(bundle, "csv_imported");
            } else {
                this.title = this.getStringRes(R.string.error_importing_notes) + " Invalid file format";
                this.updateNotification();
            }
        } catch (Exception e) {
            AppLogger.INSTANCE.logError(e);
            this.title = this.getStringRes(R.string.error_importing_notes) + ' ' + e.getMessage();
            this.updateNotification();
        }

        return new SuccessResult();
    }

    public ImportWorker(Context context, WorkerParameters params) {
        super(context, params);
        this.title = this.getStringRes(R.string.notification_text_import);
        this.updateNotification();
    }
}
