/*
 * Base type whose feature reports disabled unless a subclass overrides isEnabled.
 */
package unnamed;

public abstract class OptionalFeature {
    public boolean isEnabled() {
        return false;
    }
}
