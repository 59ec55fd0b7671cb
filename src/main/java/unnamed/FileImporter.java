/*
 * Rejects a source whose MIME type is known and not text, reads the whole content into memory in 8
 * KiB chunks, and decodes it as UTF-8. It then inserts a row of type 0 into the notes provider in
 * the given folder. The uri the provider returns for the insert is passed back.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Keeps a shared text file as a new text note: its name without the extension is the title (the
 * given default when it has none), its text the body.
 */
public final class FileImporter {
    private FileImporter() {
    }

    public static Uri importNote(Context context, String defaultTitle, VoiceNoteState source, String folder) throws IOException {
        // A null MIME type passes; "application/pdf" throws before anything is read.
        if (source.mimeType != null && !source.mimeType.startsWith("text/")) {
            throw new IOException("Cannot import " + source.mimeType + " as a text note");
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = context.getContentResolver().openInputStream(source.uri)) {
            // The resolver can return null instead of a stream; that becomes a
            // FileNotFoundException naming the uri.
            if (in == null) {
                throw new FileNotFoundException(source.uri.toString());
            }
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, read);
            }
        }
        // Only the last extension goes: "shopping.list.txt" gives "shopping.list", "notes" stays
        // as it is, and ".txt" gives "", which falls back to the default title.
        String title = source.name == null ? "" : source.name.replaceFirst("\\.[^.]*$", "");
        ContentValues values = new ContentValues();
        values.put("type", 0);
        values.put("folder", folder);
        values.put("title", title.isEmpty() ? defaultTitle : title);
        // The bytes are decoded as UTF-8 whatever charset the file has; invalid sequences become
        // replacement characters.
        values.put("body", new String(body.toByteArray(), StandardCharsets.UTF_8));
        return context.getContentResolver().insert(NotesProviderContract.CONTENT_URI, values);
    }
}
