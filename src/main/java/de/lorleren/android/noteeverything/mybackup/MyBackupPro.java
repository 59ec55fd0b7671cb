/*
 * Serves the app's data to other apps through content URIs. The items are a database reached
 * through DBBackup.CONTENT_URI_NOTESDB, two preference XML files and five data directories, each
 * addressed by its position in entries. A caller lists available items with query code 1000,
 * checks compatibility with 1001, then reads or writes each item through openFile, where even
 * match codes read and odd ones write. Directory items travel as one temp zip: reads zip the
 * directory first, and writes land in the zip, which a later 1002 query unpacks over the
 * directory. openFile proceeds only when one of two outside providers answers 1 to
 * queryBackupAuth, and 1002 only for those two calling packages.
 */
package de.lorleren.android.noteeverything.mybackup;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import unnamed.BackupEntry;
import de.lorleren.android.noteeverything.provider.DBBackup;
import unnamed.ExceptionFactory;
import de.lorleren.android.noteeverything.util.FileUtil;
import unnamed.ZipUtils;

public class MyBackupPro extends ContentProvider {

    /**
     * Created in onCreate with no-match code -1, which then registers the fixed codes 1000 to
     * 1006; initEntries adds two more codes per entry, so onCreate must create the matcher first.
     */
    public UriMatcher uriMatcher;

    /**
     * Scratch pointer to the entry the current call works on; initEntries, openFile and query each
     * set it before reading it.
     */
    public BackupEntry currentEntry;

    /**
     * With -1, the 1001 query reports every version code of -1 or more as compatible.
     */
    public final int compatibleVersion = -1;

    /**
     * Empty until updateZipTempPath runs; openFile and the 1000 and 1002 queries set it before
     * use, while the 1004 query uses whatever value was set last.
     */
    public String zipTempPath = "";

    /**
     * The list index is the item number used in every per-item URI and in the 1000 rows, so the
     * order built by initEntries must stay stable.
     */
    public final ArrayList<BackupEntry> entries = new ArrayList<BackupEntry>();

    public MyBackupPro() {
        super();
    }

    /**
     * Queries <authority>/MyBackupAuth/<versionCode> and keeps the int in column 0 of the last
     * row, so rows holding 1 then 0 yield 0. A null cursor, an empty cursor or any exception
     * yields 0, which openFile treats as refusal.
     */
    public final int queryBackupAuth(int versionCode, String authority) {
        int qres = 0;
        try {
            Uri uri = Uri.parse(authority + "/MyBackupAuth/" + versionCode);
            Cursor cursor = this.getContext().getContentResolver().query(uri, null, null, null, null);
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        qres = cursor.getInt(0);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (java.lang.Exception e) {
            System.out.print(e.getMessage());
        }
        return qres;
    }

    public final void initEntries() {
        // The list is built only while it is empty, so once a build succeeds, later calls from
        // openFile and query do nothing.
        if (this.entries.size() <= 0) {
            // Index 0 is a sentinel path, not a file: openFile routes it to the DBBackup database
            // URI, and the 1000 query always lists it.
            BackupEntry databaseEntry = new BackupEntry();
            this.currentEntry = databaseEntry;
            this.currentEntry.path = "databasedummy";
            this.entries.add(this.currentEntry);
            BackupEntry pref = new BackupEntry();
            this.currentEntry = pref;
            this.currentEntry.path = new File(FileUtil.getSharedPrefsDir(this.getContext()), "de.lorleren.android.noteeverything_preferences.xml").getAbsolutePath();
            this.entries.add(this.currentEntry);
            BackupEntry helpScreens = new BackupEntry();
            this.currentEntry = helpScreens;
            this.currentEntry.path = new File(FileUtil.getSharedPrefsDir(this.getContext()), "help_screens.xml").getAbsolutePath();
            this.entries.add(this.currentEntry);
            // If any data directory cannot be resolved, the whole list is cleared, including the
            // three entries above, and no URIs are registered, so the next call rebuilds it from
            // scratch.
            try {
                // Directory entries end with a separator and are transferred as a zip archive
                BackupEntry image = new BackupEntry();
                this.currentEntry = image;
                this.currentEntry.path = FileUtil.getAppDataDir(this.getContext(), 0, true).getAbsolutePath();
                if (!this.currentEntry.path.endsWith(File.separator)) {
                    this.currentEntry.path = this.currentEntry.path + File.separator;
                }
                this.entries.add(this.currentEntry);
                BackupEntry audio = new BackupEntry();
                this.currentEntry = audio;
                this.currentEntry.path = FileUtil.getAppDataDir(this.getContext(), 2, true).getAbsolutePath();
                if (!this.currentEntry.path.endsWith(File.separator)) {
                    this.currentEntry.path = this.currentEntry.path + File.separator;
                }
                this.entries.add(this.currentEntry);
                BackupEntry files = new BackupEntry();
                this.currentEntry = files;
                this.currentEntry.path = FileUtil.getAppDataDir(this.getContext(), 1, true).getAbsolutePath();
                if (!this.currentEntry.path.endsWith(File.separator)) {
                    this.currentEntry.path = this.currentEntry.path + File.separator;
                }
                this.entries.add(this.currentEntry);
                BackupEntry collages = new BackupEntry();
                this.currentEntry = collages;
                this.currentEntry.path = FileUtil.getAppDataDir(this.getContext(), 3, true).getAbsolutePath();
                if (!this.currentEntry.path.endsWith(File.separator)) {
                    this.currentEntry.path = this.currentEntry.path + File.separator;
                }
                this.entries.add(this.currentEntry);
                BackupEntry backgroundImages = new BackupEntry();
                this.currentEntry = backgroundImages;
                this.currentEntry.path = FileUtil.getAppDataDir(this.getContext(), 8, true).getAbsolutePath();
                if (!this.currentEntry.path.endsWith(File.separator)) {
                    this.currentEntry.path = this.currentEntry.path + File.separator;
                }
                this.entries.add(this.currentEntry);
            } catch (java.lang.Exception e) {
                this.entries.clear();
                return;
            }
            // "getfile" URIs get even codes, "putfile" URIs the following odd code
            int code = -1;
            // For i = 0 the codes are 0 and 1, and for i = 1 they are 2 and 3, so code / 2 in
            // openFile gives back i.
            for (int i = 0; i < this.entries.size(); i++) {
                this.uriMatcher.addURI("de.lorleren.android.noteeverything.MyBackupPro", ExceptionFactory.buildIndexedPath(i, "getfile", "/#"), code + 1);
                code = code + 2;
                this.uriMatcher.addURI("de.lorleren.android.noteeverything.MyBackupPro", ExceptionFactory.buildIndexedPath(i, "putfile", "/#"), code);
            }
        }
    }

    /**
     * Chooses between the external and internal cache directory by the external storage state;
     * either way the file is named MyBackupTemp.zip, so every directory item reuses the same temp
     * file in that directory.
     */
    public final void updateZipTempPath() {
        if (Environment.getExternalStorageState(this.getContext().getExternalCacheDir()) == "mounted") {
            this.zipTempPath = this.getContext().getExternalCacheDir() + "/MyBackupTemp.zip";
        }
        else {
            this.zipTempPath = this.getContext().getCacheDir() + "/MyBackupTemp.zip";
        }
    }

    @Override
    public final boolean onCreate() {
        // -1 is what match returns for an unregistered URI; the fixed codes sit above the
        // per-entry codes 0, 1, 2 and so on.
        this.uriMatcher = new UriMatcher(-1);
        this.uriMatcher.addURI("de.lorleren.android.noteeverything.MyBackupPro", "MyBackupQuery", 1000);
        this.uriMatcher.addURI("de.lorleren.android.noteeverything.MyBackupPro", "MyBackupQueryVersion/#", 1001);
        this.uriMatcher.addURI("de.lorleren.android.noteeverything.MyBackupPro", "MyBackupQueryInflate/#", 1002);
        // Codes 1003, 1005 and 1006 are registered, but query has no case for them, so they return
        // null like unknown URIs.
        this.uriMatcher.addURI("de.lorleren.android.noteeverything.MyBackupPro", "MyBackupBackupStarted", 1003);
        this.uriMatcher.addURI("de.lorleren.android.noteeverything.MyBackupPro", "MyBackupBackupDone", 1004);
        this.uriMatcher.addURI("de.lorleren.android.noteeverything.MyBackupPro", "MyBackupRestoreStarted", 1005);
        this.uriMatcher.addURI("de.lorleren.android.noteeverything.MyBackupPro", "MyBackupRestoreDone", 1006);
        // Runs after the fixed URIs are added, because initEntries registers more paths on the
        // same matcher.
        this.initEntries();
        return true;
    }

    @Override
    public final ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        this.initEntries();
        int match = this.uriMatcher.match(uri);
        // Path segment 1 carries the caller's version code, which is forwarded to both
        // authorization queries.
        int versionCode = Integer.parseInt(uri.getPathSegments().get(1));
        // Either provider answering 1 is enough; otherwise the method returns null without
        // touching any file.
        if (this.queryBackupAuth(versionCode, "content://com.rerware.android.MyBackupPro") == 1 || this.queryBackupAuth(versionCode, "content://com.rerware.android.MyBackup") == 1) {
            // Odd codes are the putfile URIs, so this branch lets the caller write the item.
            if (match % 2 != 0) {
                this.updateZipTempPath();
                // Integer division already drops the remainder, so code 5 selects the entry at
                // index 2.
                int i = (int)Math.floor(match / 2);
                this.currentEntry = this.entries.get(i);
                // The database item is handed to the DBBackup provider, opened for writing,
                // instead of a local file.
                if ("databasedummy".equals(this.currentEntry.path)) {
                    return this.getContext().getContentResolver().openFileDescriptor(DBBackup.CONTENT_URI_NOTESDB, "w");
                }
                String path = this.currentEntry.path;
                // Directory items receive their zip at the temp path, which the 1002 query later
                // unpacks.
                if (this.currentEntry.path.endsWith("/")) {
                    path = this.zipTempPath;
                }
                File file = new File(path);
                // The old file is deleted and a new empty one is created, with missing parent
                // directories made first, so the caller's bytes replace the previous content.
                file.delete();
                File dest = new File(file.getParent());
                if (!dest.exists()) {
                    dest.mkdirs();
                }
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException err) {
                        err.printStackTrace();
                    }
                }
                return ParcelFileDescriptor.open(file, 805306368);
            }
            else {
                // Even codes are the getfile URIs, so this branch lets the caller read the item,
                // using the same index rule.
                int j = (int)Math.floor(match / 2);
                this.currentEntry = this.entries.get(j);
                if ("databasedummy".equals(this.currentEntry.path)) {
                    return this.getContext().getContentResolver().openFileDescriptor(DBBackup.CONTENT_URI_NOTESDB, "r");
                }
                String filePath = this.currentEntry.path;
                if (this.currentEntry.path.endsWith("/")) {
                    filePath = this.zipTempPath;
                }
                // Each read of a directory rebuilds the temp zip from the directory's current
                // contents before the descriptor is opened; zip errors are only printed.
                if (this.currentEntry.path.endsWith("/")) {
                    try {
                        ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(this.zipTempPath));
                        String path = this.currentEntry.path;
                        ZipUtils.zipDirectory(path, path, zipOut);
                        zipOut.close();
                    } catch (java.lang.Exception e) {
                        System.out.print(e.getMessage());
                    }
                }
                return ParcelFileDescriptor.open(new File(filePath), 805306368);
            }
        }
        else {
            return null;
        }
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        this.initEntries();
        int code = this.uriMatcher.match(uri);
        switch (code) {
            // Unpacks the temp zip that openFile received over a directory item. Here path segment
            // 1 is the entry index, not a version code.
            case 1002:
            {
                // Only the MyBackup apps, whose MyBackupAuth answer openFile asks, may replace data.
                String caller = this.getCallingPackage();
                if (!"com.rerware.android.MyBackupPro".equals(caller) && !"com.rerware.android.MyBackup".equals(caller)) {
                    return null;
                }
                this.updateZipTempPath();
                int index = Integer.parseInt(uri.getPathSegments().get(1));
                this.currentEntry = this.entries.get(index);
                if (this.currentEntry.path.endsWith("/")) {
                    // The directory is removed and recreated first, so files absent from the
                    // backup do not remain after the restore.
                    ZipUtils.deleteDirectory(this.currentEntry.path);
                    File dir = new File(this.currentEntry.path);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    String zipPath = this.zipTempPath;
                    String targetPath = this.currentEntry.path;
                    try {
                        FileInputStream fileInput = new FileInputStream(zipPath);
                        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fileInput));
                        while (true) {
                            ZipEntry nextEntry = zis.getNextEntry();
                            if (nextEntry != null) {
                                // Each zip entry has its own try, so a failing entry is logged and
                                // extraction moves on to the next one.
                                try {
                                    System.out.println("Extracting: " + nextEntry);
                                    byte[] buffer = new byte[2048];
                                    String name = nextEntry.getName();
                                    File destFile = new File(targetPath, name);
                                    String canonicalPath = destFile.getCanonicalPath();
                                    // targetPath ends with a separator, so a sibling directory
                                    // sharing the prefix fails this check too; the exception lands
                                    // in the per-entry catch and skips only that entry.
                                    if (!canonicalPath.startsWith(targetPath)) {
                                        throw new SecurityException("The zip entry is trying to write outside the target directory: " + canonicalPath);
                                    }
                                    File parent = new File(destFile.getParent());
                                    if (!parent.exists()) {
                                        parent.mkdirs();
                                    }
                                    FileOutputStream fos = new FileOutputStream(destFile);
                                    BufferedOutputStream dest = new BufferedOutputStream(fos, 2048);
                                    // Copies in 2048-byte chunks until read returns -1 at the end
                                    // of the current zip entry.
                                    while (true) {
                                        int count = zis.read(buffer, 0, 2048);
                                        if (count == -1) {
                                            break;
                                        }
                                        dest.write(buffer, 0, count);
                                    }
                                    dest.flush();
                                    dest.close();
                                } catch (java.lang.Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                            else {
                                zis.close();
                                break;
                            }
                        }
                    }
                    catch (java.lang.Exception e) {
                        e.printStackTrace();
                    }
                    // The temp zip is deleted whether or not extraction succeeded.
                    new File(this.zipTempPath).delete();
                }
                // File items need no work here because openFile wrote them in place; the result is
                // always null.
                return null;
            }
            case 1004:
            {
                // Removes the temp zip left by the last transfer; a failure is ignored, and null
                // is returned either way.
                try {
                    File file = new File(this.zipTempPath);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (java.lang.Exception e) {
                    return null;
                }
                return null;
            }
            case 1001:
            {
                // Example: version code 0 is at least -1, so the single VERSION_COMPATIBLE row
                // holds 1.
                int versionCode = Integer.parseInt(uri.getPathSegments().get(1));
                int compatible = 0;
                if (versionCode >= this.compatibleVersion) {
                    compatible = 1;
                }
                String[] columns = { "VERSION_COMPATIBLE" };
                MatrixCursor cursor = new MatrixCursor(columns);
                cursor.addRow(new Object[] { compatible });
                return cursor;
            }
            case 1000:
            {
                // Emits one row per item that has data, named by buildIndexedName from its list
                // index i; skipped items leave gaps instead of renumbering the rest.
                this.updateZipTempPath();
                String[] columns = { "URI_NAME" };
                MatrixCursor cursor = new MatrixCursor(columns);
                for (int i = 0; i < this.entries.size(); i++) {
                    BackupEntry entry = this.entries.get(i);
                    if (entry.path.endsWith("/")) {
                        // A directory counts only if list returns at least one child; a null
                        // result, as for a path that is not a directory, also skips it.
                        String[] children = new File(entry.path).list();
                        if (children == null || children.length == 0) {
                            continue;
                        }
                    }
                    else if (!"databasedummy".equals(entry.path) && !new File(entry.path).exists()) {
                        // Plain files are skipped when absent, but the database sentinel never
                        // reaches this check and is always listed.
                        continue;
                    }
                    cursor.addRow(new Object[] { ExceptionFactory.buildIndexedName(i, "file")});
                }
                return cursor;
            }
            default:
            {
                return null;
            }
        }
    }

    /**
     * Data moves only through openFile and the 1002 query, so update, delete, insert and getType
     * change nothing and return 0 or null.
     */
    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        return null;
    }
}
