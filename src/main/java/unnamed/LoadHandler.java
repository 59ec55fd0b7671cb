package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import de.lorleren.android.noteeverything.EditPhotoNote;
import de.lorleren.android.noteeverything.EditVideoNote;

/**
 * Shows what a loader thread sends (the bitmap in msg.obj, null when it failed) on the main thread:
 * kind 1 in the photo editor, kind 2 the video thumbnail; the progress bar goes.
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
        ImageView view;
        ProgressBar progress;
        if (kind == 1) {
            view = ((EditPhotoNote) activity).imageView;
            progress = ((EditPhotoNote) activity).progressBar;
        } else {
            view = ((EditVideoNote) activity).videoView;
            progress = ((EditVideoNote) activity).progressBar;
        }
        view.setImageBitmap((Bitmap) msg.obj);
        progress.setVisibility(View.GONE);
    }
}
