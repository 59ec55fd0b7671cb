package unnamed;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

import de.lorleren.android.noteeverything.EditGalleryNote;
import de.lorleren.android.noteeverything.PickGalleryImage;
import de.lorleren.android.noteeverything.util.FileUtil;

/**
 * Copies a picked image into the app's files, so the note keeps it after the picker's grant ends,
 * and points the note's data_uri at the copy; a failed copy leaves the link to the picked image.
 * A new note then opens in the gallery editor; a reassigned one goes back to its open editor.
 */
public final class ImageImportTask extends AsyncTask<Void, Void, Boolean> {
    public final PickGalleryImage activity;
    public final Uri noteUri;
    public final Uri imageUri;
    public final ContentValues values;
    public final Uri currentNoteUri;

    public ImageImportTask(PickGalleryImage activity, Uri noteUri, Uri imageUri, ContentValues values, Uri currentNoteUri) {
        this.activity = activity;
        this.noteUri = noteUri;
        this.imageUri = imageUri;
        this.values = values;
        this.currentNoteUri = currentNoteUri;
    }

    @Override
    protected Boolean doInBackground(Void... unused) {
        if (noteUri == null) {
            return false;
        }
        try {
            // The copy keeps the picked image's type in its extension, which the FileProvider answers.
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(activity.getContentResolver().getType(imageUri));
            File file = new File(FileUtil.getAppDataDir(activity, 6), "image" + noteUri.getLastPathSegment() + (ext == null ? "" : "." + ext));
            FileUtil.copy(activity.getContentResolver().openInputStream(imageUri), new FileOutputStream(file), true, true);
            values.clear();
            values.put("data_uri", FileProvider.getUriForFile(activity, "de.lorleren.android.noteeverything.files", file).toString());
            activity.getContentResolver().update(noteUri, values, null, null);
        } catch (Exception e) {
            AppLogger.instance.error(e);
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean imported) {
        if (imported && currentNoteUri == null) {
            Intent edit = new Intent(activity, EditGalleryNote.class);
            edit.setAction(Intent.ACTION_INSERT);
            edit.setData(noteUri);
            activity.startActivity(edit);
        }
        activity.finish();
    }
}
