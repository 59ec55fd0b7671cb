/*
 * Runs one disposal action on a target, with kind choosing the target's type and the steps; a
 * target of another type fails with ClassCastException.
 */
package unnamed;

/**
 * Disposes one of several kinds of targets, selected by {@code kind}.
 */
public final class DisposableAction implements DisposeHandle {
    public final byte kind;

    public final Object target;

    public DisposableAction(final Object t, final byte k) {
        this.kind = k;
        this.target = t;
    }

    @Override
    public final void dispose() {

        final Object target = this.target;
        final byte kind = this.kind;

        switch (kind) {

            case 0:
                final ManagedDialog dialog = (ManagedDialog) target;
                // The dialog is dismissed before its controller is stopped.
                dialog.dismiss();
                dialog.controller.stop();
                return;

            case 1:
                BackDispatchOwner owner1 = (BackDispatchOwner) target;
                owner1.disposeComposition();
                // After the composition is disposed, the view's tag is cleared and the view is
                // removed from the window manager synchronously.
                owner1.setTag(2131297028, (Object) null);
                owner1.windowManager.removeViewImmediate(owner1);
                return;

            case 2:
                ((DelegatingCache) target).tryAddEntry.invoke();
                return;

            case 3:
                ReferenceHolder holder = (ReferenceHolder) target;
                holder.current = null;
                return;

            case 4:
                PendingOperation operation = (PendingOperation) target;
                CancelSignal signal = operation.signal;
                if (signal != null) {
                    // Deactivates any pending signal, then detaches it so the operation holds no
                    // signal afterwards.
                    signal.active = false;
                }
                operation.signal = null;
                return;

            case 5:
                ((DisposalState) target).disposed = true;
                return;

            // Kinds 6 and above, and negative kinds, release a Releasable.
            default:
                Releasable releasable = (Releasable) target;
                releasable.release();
                return;
        }
    }
}
