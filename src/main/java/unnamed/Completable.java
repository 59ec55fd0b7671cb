/*
 * Callback contract with a completion method and a cancellation method.
 */
package unnamed;

public interface Completable {
    public abstract void finish();

    public abstract void cancel();
}
