/*
 * Deletes the notes whose ids arrive in the worker input, one content-provider delete per id,
 * advancing the progress notification after each.
 */
package de.lorleren.android.noteeverything.worker;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import androidx.work.WorkerParameters;

import unnamed.NotesProviderContract;
import unnamed.Continuation2;
import unnamed.SuccessResult;

public final class BatchDeleteWorker extends BaseWorker {

    public final boolean silent;

    public BatchDeleteWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        // Always silent, so finishNotification cancels the progress notification instead of
        // keeping it.
        silent = true;
        title = context.getString(2131756049);
        updateNotification();
    }

    @Override
    public final boolean isSilent() {
        return silent;
    }

    @Override
    public final Object performWork(Continuation2 continuation) {
        long[] selectedIds = getInputData().b();
        // A null id array means there is nothing to do, and the work still reports success.
        if (selectedIds == null) {
            return new SuccessResult();
        }
        // For example, three ids give a bar of 3 that reaches 3 after the last delete.
        setMax(selectedIds.length);
        setProgress(0);
        ContentResolver resolver = getApplicationContext().getContentResolver();
        for (long selected : selectedIds) {
            Uri uri = ContentUris.withAppendedId(NotesProviderContract.NOTES_URI, selected);
            resolver.delete(uri, null, null);
            setProgress(progress + 1);
        }
        return new SuccessResult();
    }
}
