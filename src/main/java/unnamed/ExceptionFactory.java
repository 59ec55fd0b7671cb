package unnamed;

/**
 * Builds the indexed names that MyBackupPro registers and lists.
 */
public class ExceptionFactory {

    /** prefix + index + suffix, e.g. "getfile0/#" */
    public static String buildIndexedPath(int index, String prefix, String suffix) {
        return prefix + index + suffix;
    }

    /** prefix + index, e.g. "file0" */
    public static String buildIndexedName(int index, String prefix) {
        return prefix + index;
    }
}
