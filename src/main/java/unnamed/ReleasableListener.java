/*
 * Listener interface with a single release callback.
 */
package unnamed;

public interface ReleasableListener extends BaseInterface {
    void onRelease();
}
