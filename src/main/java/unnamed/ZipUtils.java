package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import de.lorleren.android.noteeverything.util.FileUtil;

/**
 * Zips a folder for MyBackupPro and clears one before its archive is unpacked.
 */
public class ZipUtils {

    /** Adds every file under dirPath, named by its path less the basePath prefix. */
    public static void zipDirectory(String dirPath, String basePath, ZipOutputStream zipOut) throws IOException {
        String[] names = new File(dirPath).list();
        if (names == null) {
            return;
        }
        for (String name : names) {
            File file = new File(dirPath, name);
            if (file.isDirectory()) {
                zipDirectory(file.getPath(), basePath, zipOut);
            } else {
                zipOut.putNextEntry(new ZipEntry(file.getPath().substring(basePath.length())));
                FileUtil.copy(new FileInputStream(file), zipOut, true, false);
                zipOut.closeEntry();
            }
        }
    }

    /** Deletes the folder and everything under it. */
    public static void deleteDirectory(String path) {
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file.getPath());
                } else {
                    file.delete();
                }
            }
        }
        new File(path).delete();
    }
}
