/*
 * Runnable that, when run, logs a verbose completion message if FragmentManager logging at level 2
 * is enabled, then passes the stored fragment to the operation's c method.
 */
package unnamed;

import android.util.Log;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.f0;
import androidx.fragment.app.g;

public final class TransitionCompletionRunnable implements Runnable {
    public final byte type;
    public final f0 operation;
    public final g fragment;

    /**
     * Stores the operation, fragment and branch byte for run.
     */
    public TransitionCompletionRunnable(f0 op, g frag, byte i) {
        this.type = i;
        this.operation = op;
        this.fragment = frag;
    }

    @Override
    public final void run() {
        byte type = this.type;
        g frag = this.fragment;
        f0 op = this.operation;
        // Both branches do the same work, so the type byte does not change the outcome.
        switch (type) {
            case 0:
                if (FragmentManager.isLoggingEnabled(2)) {
                    Log.v("FragmentManager", "Transition for operation " + op + " has completed");
                }
                op.c(frag);
                return;
            default:
                if (FragmentManager.isLoggingEnabled(2)) {
                    Log.v("FragmentManager", "Transition for operation " + op + " has completed");
                }
                op.c(frag);
                return;
        }
    }
}
