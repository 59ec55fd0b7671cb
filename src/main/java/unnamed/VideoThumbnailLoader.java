/*
 * Runnable for a video note editor. Mode 0 builds a thumbnail from the note's video path and hands
 * it to the note's load handler as a what=1 message. Any other mode sets the visibility of the
 * video view and the progress bar to 8. If mode 0 gets no bitmap, or a NullPointerException
 * occurs, it posts a mode 1 instance to the same handler instead, so that work runs on the
 * handler's thread.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import de.lorleren.android.noteeverything.EditVideoNote;
import de.lorleren.android.noteeverything.util.VideoUtils;

public final class VideoThumbnailLoader implements Runnable {

    public final byte mode;
    public final EditVideoNote note;

    public VideoThumbnailLoader(EditVideoNote editVideoNote, byte b) {
        this.mode = b;
        this.note = editVideoNote;
    }

    @Override
    public final void run() {
        EditVideoNote note = this.note;
        switch (this.mode) {
            case 0:
                Handler handler = note.loadHandler;
                try {
                    Bitmap bitmap = VideoUtils.createVideoThumbnail(note, Uri.parse(note.videoPath));
                    if (bitmap != null) {
                        Message message = handler.obtainMessage(1, bitmap);
                        // Older pending what=1 messages are dropped first, so only the newest
                        // thumbnail reaches the handler.
                        handler.removeMessages(1);
                        handler.sendMessage(message);
                    } else {
                        handler.post(new VideoThumbnailLoader(note, (byte) 1));
                    }
                } catch (NullPointerException unused) {
                    // A NullPointerException anywhere in the try block leads to the same fallback
                    // as a null bitmap.
                    handler.post(new VideoThumbnailLoader(note, (byte) 1));
                }
                return;
            default:
                note.videoView.setVisibility(8);
                note.progressBar.setVisibility(8);
                return;
        }
    }
}
