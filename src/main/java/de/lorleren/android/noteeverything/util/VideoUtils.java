/*
 * Builds a small preview bitmap from the first frame of a video URI.
 */
package de.lorleren.android.noteeverything.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;

import unnamed.PreferencesHelper;

public class VideoUtils {
    public static Bitmap createVideoThumbnail(Context context, Uri uri) {
        // Below API 29 (Q), no thumbnail is attempted and null is returned.
        if (PreferencesHelper.getSDK() < Build.VERSION_CODES.Q) return null;

        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(context, uri);
            // Takes the frame nearest to time 0, scaled to fit within 96×96 pixels; any failure
            // returns null.
            return retriever
                    .getScaledFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST, 96,96);
        } catch(Exception e) {
            return null;
        }
    }
}
