/*
 * Runs as an AsyncTask: doInBackground works off the main thread and copies the provider's dump of
 * the notes database to the uri given first to execute. It gives back null or the exception, and
 * onPostExecute, on the main thread, shows a toast for success or for the error.
 */
package unnamed;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.InputStream;
import java.io.OutputStream;

import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.provider.DBBackup;
import de.lorleren.android.noteeverything.util.FileUtil;

/**
 * DatabaseMaintainer's backup: copies the provider's dump of the notes database to the file the
 * user picked, and tells how it went.
 */
public final class BackupTask extends AsyncTask<Uri, Void, Exception> {
    public final Activity activity;

    public BackupTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Exception doInBackground(Uri... uris) {
        try {
            InputStream in = activity.getContentResolver().openInputStream(DBBackup.CONTENT_URI_NOTESDB);
            OutputStream out;
            try {
                out = activity.getContentResolver().openOutputStream(uris[0]);
            } catch (Exception e) {
                if (in != null) {
                    in.close();
                }
                throw e;
            }
            FileUtil.copy(in, out, true, true);
            return null;
        } catch (Exception e) {
            AppLogger.instance.error(e);
            return e;
        }
    }

    @Override
    protected void onPostExecute(Exception error) {
        if (error == null) {
            Toast.makeText(activity, R.string.database_exported, Toast.LENGTH_LONG).show();
        } else {
            // The exception's message is put into the error string; getMessage may be null.
            Toast.makeText(activity, activity.getString(R.string.database_export_error, error.getMessage()), Toast.LENGTH_LONG).show();
        }
    }
}
