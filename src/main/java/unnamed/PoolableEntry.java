/*
 * Hands out entries from a shared static pool. It reuses the most recently pooled entry under a
 * lock on the pool list, or creates a new one when the pool is empty.
 */
package unnamed;

import java.util.ArrayList;

public final class PoolableEntry {
    public static final ArrayList POOL = new ArrayList();
    public Object payload;
    public EntryHandler handler;
    public PoolableEntry next;

    public static PoolableEntry obtain(EntryHandler entryHandler, Object content) {
        ArrayList pool = POOL;
        synchronized (pool) {
            int size = pool.size();
            if (size > 0) {
                PoolableEntry entry = (PoolableEntry) pool.remove(size - 1);
                entry.payload = content;
                entry.handler = entryHandler;
                // Clears the old link so a reused entry starts detached.
                entry.next = null;
                return entry;
            }
        }
        PoolableEntry created = new PoolableEntry();
        created.payload = content;
        created.handler = entryHandler;
        return created;
    }
}
