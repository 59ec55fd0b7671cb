/*
 * Wraps one ScopeValue in a final field set by the constructor.
 */
package unnamed;

public final class ScopedHolder {
    public final ScopeValue holder;

    public ScopedHolder(ScopeValue holder) {
        this.holder = holder;
    }

}
