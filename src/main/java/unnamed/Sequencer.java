/*
 * Holds a shared id counter starting at 0 and a helper that chains an action handler onto a
 * modifier.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class Sequencer {
    public static final AtomicInteger nextId;

    static {
        nextId = new AtomicInteger(0);
    }

    public static Modifier wrapWithHandler(final Modifier modifier, final ActionHandler actionHandler) {
        // The handler is wrapped with a false flag and appended after the given modifier.
        return modifier.chain(new HandlerWrapper(actionHandler, false));
    }
}
