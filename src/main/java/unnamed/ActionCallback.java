/*
 * Callback that takes a listener, with an optional start hook that does nothing by default.
 */
package unnamed;

public interface ActionCallback extends BaseInterface {
    void setListener(ListenerType listener);

    default void onStart() {
    }
}
