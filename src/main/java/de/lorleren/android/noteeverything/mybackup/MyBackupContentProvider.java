/*
 * Hands the notes database file and the preferences file to another process as raw file
 * descriptors, selected by four Uri paths under CONTENT_AUTHORITY. Only openFile does work; the
 * query, insert, update, delete and type methods return null or 0. The Get paths open the existing
 * file, while the Put paths delete the file, create it empty and return it open for writing, so
 * the caller replaces its whole content.
 */
package de.lorleren.android.noteeverything.mybackup;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MyBackupContentProvider extends ContentProvider
{
	protected final static String CONTENT_AUTHORITY = "de.lorleren.android.noteeverything.mybackup";

    /**
     * Match codes for Uris whose path is exactly AppDbGet, AppDbPut, PrefGet or PrefPut under
     * CONTENT_AUTHORITY.
     */
    private static final int AppDbGet = 1;
    private static final int AppDbPut = 2;
    private static final int PrefGet = 3;
    private static final int PrefPut = 4;
 
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
 
    /**
     * Fixed absolute paths inside the package's private data directory; they must match where the
     * database and default preferences are stored.
     */
    private String data_file = "/data/data/de.lorleren.android.noteeverything/databases/notes.db";
    private String pref_file = "/data/data/de.lorleren.android.noteeverything/shared_prefs/de.lorleren.android.noteeverything_preferences.xml";
    
    static {
        sURIMatcher.addURI(CONTENT_AUTHORITY, "AppDbGet", AppDbGet);
        sURIMatcher.addURI(CONTENT_AUTHORITY, "AppDbPut", AppDbPut);
        sURIMatcher.addURI(CONTENT_AUTHORITY, "PrefGet", PrefGet);
        sURIMatcher.addURI(CONTENT_AUTHORITY, "PrefPut", PrefPut);
    }
 
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }
 
    @Override
    public String getType(Uri uri)
    {
        return null;
    }
 
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }
 
    @Override
    public boolean onCreate()
    {
        return false;
    }
 
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        return null;
    }
 
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }
 
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
    {
        ParcelFileDescriptor parcel = null;
 
        // A Uri that matches none of the four paths falls to default and gets a null descriptor.
        int match = sURIMatcher.match(uri);
 
        switch (match) {
        case AppDbGet:  // return the application database
            File getDbFile = new File(data_file);
            // ParcelFileDescriptor.open throws FileNotFoundException when the file does not exist.
            parcel = ParcelFileDescriptor.open(getDbFile, ParcelFileDescriptor.MODE_READ_WRITE);
            break;
 
        case AppDbPut:  // update the application database
            File putDbFile = new File(data_file);
            // Deleting and recreating leaves an empty file; a failed createNewFile is only
            // printed, and the following open then throws if the file is still missing.
            putDbFile.delete();
            if(!putDbFile.exists()) {
            	try {
					putDbFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
            parcel = ParcelFileDescriptor.open(putDbFile, ParcelFileDescriptor.MODE_READ_WRITE);
            break;

        case PrefGet:  // return the app preferences
            File getPrefFile = new File(pref_file);
            parcel = ParcelFileDescriptor.open(getPrefFile, ParcelFileDescriptor.MODE_READ_WRITE);
            break;
 
        // Same delete, recreate and open steps as AppDbPut, applied to the preferences file.
        case PrefPut:  // update the app preferences
            File putPrefFile = new File(pref_file);
            putPrefFile.delete();
            if(!putPrefFile.exists()) {
            	try {
					putPrefFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
            parcel = ParcelFileDescriptor.open(putPrefFile, ParcelFileDescriptor.MODE_READ_WRITE);
            break;

        default:
            break;
        }
 
        // The caller receives the open descriptor and is responsible for closing it.
        return parcel;
    }
}
