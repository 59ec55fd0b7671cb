/*
 * Imports a picked folder on a background thread, reading MassImport's target folder, folder path,
 * handler and views. Views are only changed inside Runnables posted to the activity's handler,
 * since they belong to the main thread.
 */
package unnamed;

import android.view.View;

import androidx.documentfile.provider.DocumentFile;

import de.lorleren.android.noteeverything.MassImport;
import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.util.CrashlyticsHelper;
import de.lorleren.android.noteeverything.util.Importer;

/**
 * MassImport's import: every file of the picked folder becomes one text note in the list's folder
 * (Importer.importNoteFromFile). Progress and the end are posted to the screen; setting cancelled
 * stops after the current file.
 */
public final class ProgressHolder extends Thread {
    public final MassImport activity;
    /**
     * Volatile so that a write from another thread is seen by the loop, which checks it once per
     * entry.
     */
    public volatile boolean cancelled = false;

    public ProgressHolder(MassImport activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MassImport a = activity;
        // The folder is listed once on this thread; the posted lambdas capture the array.
        DocumentFile[] files = DocumentFile.fromTreeUri(a, a.targetFolder.uri).listFiles();
        String encoding = a.getString(R.string.default_encoding);
        a.handler.post(() -> {
            a.importProgress.setMax(files.length);
            a.busyIndicator.setVisibility(View.VISIBLE);
            a.statusText.setText(R.string.task_import_import);
        });
        int done = 0;
        for (DocumentFile file : files) {
            // A cancelled run still reaches the final post, so the indicator is hidden and the tag
            // reset.
            if (cancelled) break;
            if (file.isFile()) {
                try {
                    Importer.importNoteFromFile(a, encoding, file, a.folderPath);
                } catch (Exception e) {
                    // A failing file is logged and skipped, so the rest still import.
                    CrashlyticsHelper.getInstance().logNonFatal(e);
                }
            }
            // Folders count too, so the bar ends at files.length; for example, 3 files and 1
            // subfolder give max 4 and final progress 4.
            final int progress = ++done;
            a.handler.post(() -> a.importProgress.setProgress(progress));
        }
        a.handler.post(() -> {
            a.busyIndicator.setVisibility(View.INVISIBLE);
            a.statusText.setText(R.string.task_import_done);
            a.startButton.setTag(Boolean.FALSE);
        });
    }
}
