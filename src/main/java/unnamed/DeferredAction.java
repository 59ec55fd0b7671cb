package unnamed;

/**
 * An action that ActivityTracker (in its second mode) runs once an activity shows up.
 */
public interface DeferredAction {
    void perform();
}
