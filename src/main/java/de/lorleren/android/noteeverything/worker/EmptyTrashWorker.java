/*
 * Deletes every note returned by a trash query on the notes provider, one delete per row id, with
 * the progress bar sized to the cursor's row count.
 */
package de.lorleren.android.noteeverything.worker;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.work.WorkerParameters;

import unnamed.NotesProviderContract;
import unnamed.Continuation2;
import unnamed.SuccessResult;

public final class EmptyTrashWorker extends BaseWorker {

    public final boolean silent;

    public EmptyTrashWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        silent = true;
        title = getStringRes(2131756051);
        updateNotification();
    }

    @Override
    public final boolean isSilent() {
        return silent;
    }

    @Override
    public final Object performWork(Continuation2 continuation) {
        // The trash listing is addressed by appending an already encoded path segment to BASE_URI,
        // while each delete goes through NOTES_URI with the row id.
        Uri.Builder trashUri = NotesProviderContract.BASE_URI.buildUpon().appendEncodedPath("%E2%96%BC");
        Uri uri = trashUri.build();
        Context context = getApplicationContext();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_id"}, null, null, null);
        // A null cursor skips all work, and the result is still success.
        if (cursor != null) {
            // For example, five trashed notes give a bar of 5 that advances after each delete.
            setMax(cursor.getCount());
            setProgress(0);
            while (cursor.moveToNext()) {
                Uri selectUri = ContentUris.withAppendedId(NotesProviderContract.NOTES_URI, cursor.getLong(0));
                context.getContentResolver().delete(selectUri, null, null);
                setProgress(progress + 1);
            }
            cursor.close();
        }
        return new SuccessResult();
    }
}
