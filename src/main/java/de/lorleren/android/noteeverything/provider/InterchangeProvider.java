package de.lorleren.android.noteeverything.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class InterchangeProvider extends ContentProvider {
    /**
     * -1 is UriMatcher.NO_MATCH, so an unregistered URI reaches the default branch of query.
     */
    public static final UriMatcher URI_MATCHER = new UriMatcher(-1);

    /**
     * Must equal the authority plus the "folder_hr/" path registered below, because its length is
     * what query cuts off to get the folder id.
     */
    public static final String FOLDER_HR_PREFIX = "content://de.lorleren.android.noteeverything.interchange/folder_hr/";

    static {
        // The "*" segment matches exactly one path segment, so a folder id that contains slashes
        // has to arrive percent-encoded to match.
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
        switch(URI_MATCHER.match(uri)) {
            case 1000:
                String uriString = uri.toString();
                // Everything after "content://<authority>/folder_hr/" is taken as the folder id,
                // a folder path, percent-encoded or not.
                String folderId = Uri.decode(uriString.substring(FOLDER_HR_PREFIX.length()));
                // For ".../folder_hr/a%2Fb" the folder id passed here is "a/b".
                String hrpath = Folders.getHumanReadablePath(getContext(), folderId);
                MatrixCursor hrfolderCursor = new MatrixCursor(new String[]{"returnvalue"});
                MatrixCursor.RowBuilder rowBuilder = hrfolderCursor.newRow();
                rowBuilder.add(hrpath);
                return hrfolderCursor;
            case 2000:
                MatrixCursor backupPathCursor = new MatrixCursor(new String[]{"returnvalue"});
                MatrixCursor.RowBuilder rowBuilder2 = backupPathCursor.newRow();
                // The backup path is always answered with an empty string.
                rowBuilder2.add("");
                return backupPathCursor;
            default:
                // The thrown message carries the full URI, so a caller can see which path failed
                // to match.
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    public final int update(Uri uri, ContentValues values, String selection,
                            String[] selectionArgs) {
        return 0;
    }
}
