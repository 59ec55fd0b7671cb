package de.lorleren.android.noteeverything.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import unnamed.TaggedAction;
import unnamed.TextResolver;

/**
 * Read-only provider: only query returns data, and delete, insert and update change nothing.
 */
public class InterchangeProvider extends ContentProvider {
    /**
     * -1 is UriMatcher.NO_MATCH and is returned for any URI that no rule covers.
     */
    public static final UriMatcher URI_MATCHER = new UriMatcher(-1);

    static {
        // "*" matches exactly one path segment, the folder id.
        URI_MATCHER.addURI("de.lorleren.android.noteeverything.interchange",
                "folder_hr/*",
                1000);
        URI_MATCHER.addURI("de.lorleren.android.noteeverything.interchange",
                "backup_path",
                2000);
    }

    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    public final String getType(Uri uri) {
        return null;
    }

    public final Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    public final boolean onCreate() {
        return true;
    }

    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                              String sortOrder) {
        // The match codes 1000 and 2000 choose the branch; any other URI reaches the default case.
        switch(URI_MATCHER.match(uri)) {
            case 1000:
                String uriString = uri.toString();
                // length of "content://<authority>/folder_hr/"
                int prefixLength = 72;
                // Everything after the prefix is taken as the folder id.
                String folderId = uriString.substring(prefixLength);
                String hrpath = TextResolver.resolveFolderPath(getContext(), folderId);
                // Each result is a one-row cursor with the single column "returnvalue".
                MatrixCursor hrfolderCursor = new MatrixCursor(new String[]{"returnvalue"});
                MatrixCursor.RowBuilder rowBuilder = hrfolderCursor.newRow();
                rowBuilder.add(hrpath);
                return hrfolderCursor;
            case 2000:
                MatrixCursor backupPathCursor = new MatrixCursor(new String[]{"returnvalue"});
                MatrixCursor.RowBuilder rowBuilder2 = backupPathCursor.newRow();
                rowBuilder2.add("");
                return backupPathCursor;
            default:
                // Unmatched URIs are reported through fail, and null is returned if that call
                // comes back.
                TaggedAction.fail(uri, "Unknown URI: ");
                return null;
        }
    }

    public final int update(Uri uri, ContentValues values, String selection,
                            String[] selectionArgs) {
        return 0;
    }
}
