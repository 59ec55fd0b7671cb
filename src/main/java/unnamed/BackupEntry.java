package unnamed;

/**
 * One file or folder that MyBackupPro hands to the MyBackup app: a path, or "databasedummy" for
 * the notes database. A path ending in a separator is a folder, sent as a zip archive.
 */
public class BackupEntry {

    public String path;
}
