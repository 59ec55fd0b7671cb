package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import de.lorleren.android.noteeverything.EditPhotoNote;

/**
 * Shows what a loader thread sends (the bitmap in msg.obj, null when it failed) on the main thread:
 * kind 1 in the photo editor; the progress bar goes.
 */
public final class LoadHandler extends Handler {
    public final Object activity;
    public final byte kind;

    public LoadHandler(Object activity, byte kind) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void handleMessage(Message msg) {
        ImageView view = ((EditPhotoNote) activity).imageView;
        ProgressBar progress = ((EditPhotoNote) activity).progressBar;
        view.setImageBitmap((Bitmap) msg.obj);
        progress.setVisibility(View.GONE);
    }
}
