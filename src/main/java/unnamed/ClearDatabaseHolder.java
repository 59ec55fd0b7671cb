/*
 * Handles clicks for several screens, chosen by kind; the owner is always cast to an Activity
 * first. Kind 7 closes the screen, kind 2 asks before clearDatabase runs, and any other kind opens
 * the note's photo or video in another app. clearDatabase deletes the database, then the notes'
 * data folders, and always ends the process afterwards, even when deleting fails.
 */
package unnamed;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import de.lorleren.android.noteeverything.EditPhotoNote;
import de.lorleren.android.noteeverything.EditVideoNote;
import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.util.FileUtil;

import androidx.appcompat.app.AlertDialog;

/**
 * Click listeners. Kind 2: ClearDatabase's button asks, then clears all data; kind 3: the photo
 * opens in an image viewer; kind 4: the video opens in a player; kind 7: HelpScreen's close button.
 */
public final class ClearDatabaseHolder implements View.OnClickListener {
    /**
     * Must be an Activity; for kind 3 it must be an EditPhotoNote, and for any kind other than 2,
     * 3 and 7 an EditVideoNote.
     */
    public final Object owner;
    public final byte kind;

    public ClearDatabaseHolder(Object owner, byte kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        Activity activity = (Activity) owner;
        if (kind == 7) {
            activity.finish();
            return;
        }
        if (kind == 2) {
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.really_clear_database)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> clearDatabase(activity))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            return;
        }
        // Kind 3 reads the photo path; every other kind reaching this line is treated as a video.
        String path = kind == 3 ? ((EditPhotoNote) owner).imagePath : ((EditVideoNote) owner).videoPath;
        // The note has no media file yet, so there is nothing to open.
        if (path == null) {
            return;
        }
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(Uri.parse(path), kind == 3 ? "image/*" : "video/*");
        // The viewer is another app, so it needs read access to a content URI.
        view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(view);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.error_read_data, Toast.LENGTH_LONG).show();
        }
    }

    /** DialogClickHandler case 1: deletes the database and the notes' files, then ends the process (3 seconds later after a failure, so its toast shows). */
    static void clearDatabase(Context clearActivity) {
        boolean failed = false;
        try {
            // deleteDatabase returns false when nothing was deleted, and the data folders are then
            // left in place.
            if (clearActivity.deleteDatabase("notes.db")) {
                FileUtil.deleteEverythingInDir(clearActivity, FileUtil.getAppDataDir(clearActivity, 1, true).getAbsolutePath());
                FileUtil.deleteEverythingInDir(clearActivity, FileUtil.getAppDataDir(clearActivity, 2, true).getAbsolutePath());
                FileUtil.deleteEverythingInDir(clearActivity, FileUtil.getAppDataDir(clearActivity, 3, true).getAbsolutePath());
                FileUtil.deleteEverythingInDir(clearActivity, FileUtil.getAppDataDir(clearActivity, 8, true).getAbsolutePath());
            }
        } catch (Exception e) {
            failed = true;
            Toast.makeText(clearActivity, clearActivity.getText(R.string.error_clear_database) + e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            ((NotificationManager) clearActivity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            // commit() writes synchronously: the process ends below, before apply() would write.
            PreferenceManager.getDefaultSharedPreferences(clearActivity).edit().putString("folder", "\u25ba").commit();
            // After a failure the exit is posted 3000 ms later on the main looper, so the error
            // toast can still show.
            if (failed) {
                new Handler(clearActivity.getMainLooper()).postDelayed(() -> System.exit(0), 3000);
            } else {
                System.exit(0);
            }
        }
    }
}
