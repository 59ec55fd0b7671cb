/*
 * Lifecycle listener that, on the destroy event, removes its observer from the registry it was
 * built with; every other event is ignored.
 */
package unnamed;

public final class DestroyObserver implements LifecycleEventListener {
    public final LifecycleListener observer;
    public final Registry registry;

    public DestroyObserver(Registry registry, LifecycleListener observer) {
        this.registry = registry;
        this.observer = observer;
    }

    @Override
    public final void onStateChanged(LifecycleSource source, LifecycleEvent event) {
        Registry registry = this.registry;
        if (event == LifecycleEvent.ON_DESTROY) {
            registry.remove(this.observer);
        }
    }
}
