/*
 * A click on the backup button (kind 0) opens the system's create-document picker at once. A click
 * on the restore button first asks for confirmation, then opens the open-document picker. The
 * picked uri comes back to DatabaseMaintainer through startActivityForResult under request code 1
 * or 2.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import de.lorleren.android.noteeverything.DatabaseMaintainer;
import de.lorleren.android.noteeverything.R;

/**
 * DatabaseMaintainer's buttons. Kind 0: back up, the user picks the file to write (request 1);
 * kind 1: restore, after a confirmation the user picks the database to read (request 2,
 * DialogClickHandler case 2).
 */
public final class ActivityHolder implements View.OnClickListener {
    public final DatabaseMaintainer activity;
    public final byte kind;

    public ActivityHolder(DatabaseMaintainer activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        // Any kind other than 0 takes the restore path.
        if (kind == 0) {
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/octet-stream");
            // The picker suggests notes.db as the file name; the user may change it.
            intent.putExtra(Intent.EXTRA_TITLE, "notes.db");
            activity.startActivityForResult(intent, 1);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.really_import_database)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*");
                    // Request code 2 tells the restore result apart from the backup's 1.
                    activity.startActivityForResult(intent, 2);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
