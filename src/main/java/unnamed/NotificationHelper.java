package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

/** Describes a shared file by what its provider tells of it. */
public final class NotificationHelper {
    private NotificationHelper() {
    }

    public static VoiceNoteState resolve(Context context, Uri uri) {
        String name = uri.getLastPathSegment();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // A file uri or a provider without the column keeps the path's name.
        }
        return new VoiceNoteState(uri, name, context.getContentResolver().getType(uri));
    }
}
