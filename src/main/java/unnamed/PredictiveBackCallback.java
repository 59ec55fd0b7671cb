/*
 * Forwards a back gesture event to the owner's callbacks, with mode choosing the phase. Mode 0
 * finds the topmost enabled callback in owner.stack, records it in owner.current and calls its
 * handleOnBackStarted. Any other mode calls handleOnBackProgressed on owner.current or, if none is
 * recorded, on the topmost enabled callback found the same way.
 */
package unnamed;

import java.util.ListIterator;

public final class PredictiveBackCallback extends Lambda implements ActionHandler {
    public final byte mode;
    public final PredictiveBackOwner owner;

    public PredictiveBackCallback(PredictiveBackOwner owner, byte mode) {
        // Arity one, since invoke takes a single event.
        super(1);
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public Object invoke(Object backEvent) {
        switch (this.mode) {
            case 0:
                ((BackEvent) backEvent).getClass();
                CallbackStack<OnBackPressedCallback> stack = owner.stack;
                OnBackPressedCallback onBackPressedCallback2 = null;
                PredictiveBackOwner onBackPressedCallback = owner;
                // Topmost enabled callback
                for (ListIterator<OnBackPressedCallback> iterator2 = stack.listIterator(stack.size()); iterator2.hasPrevious(); ) {
                    OnBackPressedCallback it = iterator2.previous();
                    if (((OnBackPressedCallback) it).isEnabled()) {
                        onBackPressedCallback2 = it;
                        break;
                    }
                }
                // Stored even when null, so a later progress event falls back to searching the
                // stack.
                onBackPressedCallback.current = onBackPressedCallback2;
                OnBackPressedCallback onBackPressedCallback3 = onBackPressedCallback2;
                if (onBackPressedCallback3 != null) {
                    onBackPressedCallback3.handleOnBackStarted((BackEvent) backEvent);
                }
                return Unit.INSTANCE;
            default:
                ((BackEvent) backEvent).getClass();
                OnBackPressedCallback onBackPressedCallback4 = owner.current;
                PredictiveBackOwner dispatcher = owner;
                OnBackPressedCallback onBackPressedCallback5 = onBackPressedCallback4;
                // The fallback result serves this event only and is not stored in owner.current.
                if (onBackPressedCallback4 == null) {
                    OnBackPressedCallback onBackPressedCallback6 = null;
                    CallbackStack<OnBackPressedCallback> callbacks = dispatcher.stack;
                    for (ListIterator<OnBackPressedCallback> li = callbacks.listIterator(callbacks.size()); li.hasPrevious(); ) {
                        OnBackPressedCallback it2 = li.previous();
                        if (((OnBackPressedCallback) it2).isEnabled()) {
                            onBackPressedCallback6 = it2;
                            break;
                        }
                    }
                    onBackPressedCallback5 = onBackPressedCallback6;
                }
                if (onBackPressedCallback5 != null) {
                    onBackPressedCallback5.handleOnBackProgressed((BackEvent) backEvent);
                }
                return Unit.INSTANCE;
        }
    }
}
