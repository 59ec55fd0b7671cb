/*
 * Plain mutable holder, with no behavior, for a file, its temporary file, position, size, timing
 * and attempt data.
 */
package unnamed;

import java.io.File;

public final class CacheFileInfo {
    public long endTime;
    public File file;
    public long offset;
    public long size;
    public File tempFile;
    public int attempts;
    public long startTime;
    public byte type;
}
