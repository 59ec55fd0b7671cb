/*
 * Moves the notes whose ids arrive in the worker input into the folder named by the targetFolder
 * input. It updates each note's folder column through the content provider and advances the
 * progress notification once per note.
 */
package de.lorleren.android.noteeverything.worker;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import unnamed.NotesProviderContract;
import unnamed.Continuation2;
import unnamed.SuccessResult;

public final class BatchMoveWorker extends BaseWorker {

    public final boolean silent;

    public BatchMoveWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        silent = true;
        title = context.getString(2131756050);
        updateNotification();
    }

    @Override
    public final boolean isSilent() {
        return silent;
    }

    @Override
    public final Object performWork(Continuation2 continuation) {
        Data input = getInputData();
        long[] selectedIds = input.b();
        // Missing ids and a missing target folder both end as success without changing any note.
        if (selectedIds == null) {
            return new SuccessResult();
        }
        String targetFolder = input.getString("targetFolder");
        if (targetFolder == null) {
            return new SuccessResult();
        }
        setMax(selectedIds.length);
        setProgress(0);
        // One ContentValues holding only the folder column is reused for every update, so no other
        // column changes.
        ContentValues values = new ContentValues();
        values.put("folder", targetFolder);
        ContentResolver resolver = getApplicationContext().getContentResolver();
        for (long id : selectedIds) {
            Uri noteUri = ContentUris.withAppendedId(NotesProviderContract.NOTES_URI, id);
            resolver.update(noteUri, values, null, null);
            // For example, four ids give a bar of 4 that fills after the fourth update.
            setProgress(progress + 1);
        }
        return new SuccessResult();
    }
}
