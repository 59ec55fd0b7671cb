/*
 * Content observer that, by kind, either raises the shared ChangeFlags.dirty flag (kind 0) or
 * increments the shared ChangeCounter.count (every other kind), ignoring the selfChange argument.
 */
package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

public final class ChangeObserver extends ContentObserver {

    public final byte kind;

    public ChangeObserver(Handler handler, byte kind) {
        super(handler);
        this.kind = kind;
    }

    @Override
    public final void onChange(boolean z) {
        switch (this.kind) {
            case 0:
                ChangeFlags.dirty.set(true);
                return;
            default:
                ChangeCounter.count.incrementAndGet();
                return;
        }
    }
}
