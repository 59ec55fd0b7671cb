/*
 * Runs on a worker thread: it opens the editor's imagePath as a URI, decodes it, and posts the
 * result as message 0 to the activity's loadHandler, which handles it on its own thread.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

import de.lorleren.android.noteeverything.EditPhotoNote;

/** Decodes the photo editor's image off the main thread and hands it to its loadHandler. */
public final class ImageLoadTask implements Runnable {
    public final EditPhotoNote activity;
    public final byte kind;

    public ImageLoadTask(EditPhotoNote activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        String path = activity.imagePath;
        if (path != null) {
            try (InputStream in = activity.getContentResolver().openInputStream(Uri.parse(path))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                AppLogger.instance.error(e);
            }
        }
        // Posted whether or not decoding worked; obj is null when the path was null or the read
        // failed.
        activity.loadHandler.obtainMessage(0, bitmap).sendToTarget();
    }
}
