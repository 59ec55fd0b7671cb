/*
 * Helpers for copying streams and files, deleting directory trees, and finding the app's storage
 * folders: numbered subfolders of the external files directory, and the shared-preferences folder.
 * The static block looks up Context.getApplicationInfo once by reflection, and getSharedPrefsDir
 * uses that lookup before falling back to the database path. deleteEverythingInDir asks
 * getAppDataDir for the backup folder, with creation off, so that folder is never removed.
 */
package de.lorleren.android.noteeverything.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

import unnamed.DebugLog;

public abstract class FileUtil {
    /**
     * Set once by the static block; it stays null if the lookup throws, and getSharedPrefsDir then
     * uses its fallback.
     */
    public static final Method getApplicationInfoMethod;

    static {
        Method method = null;
        try {
            method = Context.class.getMethod("getApplicationInfo");
        }
        catch(Exception exception) {
        }
        getApplicationInfoMethod = method;
    }

    /**
     * Copies until read returns -1. An IOException during the copy is printed and swallowed, so
     * the caller cannot tell that the copy was cut short. Any other Throwable closes the streams
     * that were asked to be closed and is then rethrown.
     */
    public static void copy(InputStream input, OutputStream output, boolean closeInput, boolean closeOutput) {
        boolean failed = false;
        try {
            try {
                // The buffer holds 0xFFFF = 65535 bytes, and each write passes on only the count
                // just read.
                byte[] buffer = new byte[0xFFFF];
                while(true) {
                    int read = input.read(buffer);
                    if(read == -1) {
                        break;
                    }
                    output.write(buffer, 0, read);
                }
            }
            catch(IOException e) {
                System.err.println(e);
                failed = true;
            }
        }
        catch(Throwable throwable) {
            if(closeInput && input != null) {
                try {
                    input.close();
                }
                catch(IOException e) {
                    e.printStackTrace();
                }
            }
            if(closeOutput && output != null) {
                try {
                    output.close();
                }
                catch(IOException e) {
                    e.printStackTrace();
                }
            }
            throw throwable;
        }
        // On both the normal path and the IOException path, the input is closed first and the
        // output second, and each only if requested.
        if(failed) {
            if(closeInput && input != null) {
                try {
                    input.close();
                }
                catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }
        else if(closeInput) {
            try {
                input.close();
            }
            catch(IOException e) {
                e.printStackTrace();
            }
        }
        if(closeOutput && output != null) {
            try {
                output.close();
            }
            catch(IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Copies a file, given by its path or file URI, to the target path; a read or write error is thrown. */
    public static void copyFile(String source, String target) throws IOException {
        String path = source.startsWith("file:") ? android.net.Uri.parse(source).getPath() : source;
        // Try-with-resources closes both streams even when a read or write throws, and that
        // exception still reaches the caller.
        try(java.io.FileInputStream input = new java.io.FileInputStream(path);
            java.io.FileOutputStream output = new java.io.FileOutputStream(target)) {
            byte[] buffer = new byte[0xFFFF];
            for(int read; (read = input.read(buffer)) != -1; ) {
                output.write(buffer, 0, read);
            }
        }
    }

    /**
     * The backup directory is kept with what it holds and counts as deleted. Deletion stops at the
     * first child that fails.
     */
    public static boolean deleteEverythingInDir(Context context, String path) {
        File file = null;
        try {
            file = new File(path);
            // With create false, this returns null unless the backup subfolder already exists, and
            // then the backup check below is skipped. It can still create the base external
            // folder.
            File backupDir = FileUtil.getAppDataDir(context, -1, false);
            // The match is exact string equality of getPath, so the same folder written another
            // way is not treated as the backup.
            if(file.isDirectory() && (backupDir == null || !file.getPath().equals(backupDir.getPath()))) {
                // If list() returns null, the NullPointerException from children.length is caught
                // below, and a plain delete of the folder is tried.
                String[] children = file.list();
                for(int i = 0; i < children.length; ++i) {
                    // Child paths are joined with "/", and recursion visits files and subfolders
                    // depth first.
                    if(!FileUtil.deleteEverythingInDir(context, file.getPath() + "/" + children[i])) {
                        return false;
                    }
                }
            } else if(file.isDirectory()) {
                return true;
            }
        }
        catch(Exception ignored) {
        }
        // Files, and folders emptied above, are deleted here, and the result of delete is what the
        // method returns.
        return file.delete();
    }

    /**
     * Type codes map to subfolders: -1 backup, 0 text, 1 voices, 2 paintings, 3 photos and 8
     * videos. Any other code falls through and uses the base folder. The method returns null when
     * external storage is unavailable or when the chosen folder does not exist after the optional
     * mkdirs.
     */
    public static File getAppDataDir(Context context, int type, boolean create) {
        try {
            File dir = context.getExternalFilesDir(null);
            if(dir != null) {
                if(!dir.exists()) {
                    dir.mkdirs();
                    if(!dir.exists()) {
                        DebugLog.log("Could not create path, insert SD Card");
                        return null;
                    }
                }
                if(create) {
                    // Only the base folder gets the .nomedia file, and an IOException from
                    // createNewFile is rethrown unchecked below.
                    new File(dir, ".nomedia").createNewFile();
                }
                switch(type) {
                    case -1: {
                        dir = new File(dir, "backup");
                        break;
                    }
                    case 1: {
                        dir = new File(dir, "voices");
                        break;
                    }
                    case 2: {
                        dir = new File(dir, "paintings");
                        break;
                    }
                    case 3: {
                        dir = new File(dir, "photos");
                        break;
                    }
                    case 8: {
                        dir = new File(dir, "videos");
                        break;
                    }
                    case 0: {
                        dir = new File(dir, "text");
                        break;
                    }
                }
                if(create) {
                    dir.mkdirs();
                }
                // With create false, a subfolder not yet made gives null, and callers such as
                // deleteEverythingInDir rely on that.
                if(dir.exists()) {
                    return dir;
                }
                DebugLog.log("Could not create path, insert SD Card");
                return null;
            }
            DebugLog.log("Shared storage currently not available.");
            return null;
        }
        catch(Throwable throwable) {
            // Checked exceptions leave the method without being wrapped. The throw is only there
            // to satisfy the compiler, because sneakyThrow never returns.
            throw sneakyThrow(throwable);
        }
    }

    public static File getAppDataDir(Context context, int type) {
        return getAppDataDir(context, type, true);
    }

    public static File getPrefsFile(Context context) {
        return new File(getSharedPrefsDir(context), "de.lorleren.android.noteeverything_preferences.xml");
    }

    public static File getHelpScreensFile(Context context) {
        return new File(getSharedPrefsDir(context), "help_screens.xml");
    }

    /**
     * First uses ApplicationInfo.dataDir through the reflective method. Otherwise it climbs two
     * levels from a database path, so "<data>/databases/dummy.db" leads to "<data>". Either way it
     * appends "shared_prefs".
     */
    public static File getSharedPrefsDir(Context context) {
        File dataDir = null;
        Method method = FileUtil.getApplicationInfoMethod;
        if(method != null) {
            try {
                ApplicationInfo applicationInfo = (ApplicationInfo)method.invoke(context);
                if(applicationInfo != null) {
                    dataDir = new File(applicationInfo.dataDir);
                }
            }
            catch(Exception ignored) {
            }
        }
        if(dataDir == null) {
            dataDir = context.getDatabasePath("dummy.db").getParentFile().getParentFile();
        }
        return new File(dataDir, "shared_prefs");
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, and the erased cast lets any
        // Throwable be thrown without being declared.
        throw (T)thrown;
    }
}
