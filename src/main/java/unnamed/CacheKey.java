/*
 * Immutable composite key over a scope, a config entry and an optional tag, with its hash computed
 * once at construction.
 */
package unnamed;

import java.util.Objects;

public final class CacheKey {

    public final ResolutionResult scope;

    public final ConfigEntry config;

    public final String tag;

    public final int cachedHash;

    public CacheKey(ResolutionResult scope, ConfigEntry config, String tag) {
        this.scope = scope;
        this.config = config;
        this.tag = tag;
        // The array hashed here has a fourth slot that is always null.
        this.cachedHash = Objects.hash(new Object[]{scope, config, tag, null});
    }

    @Override
    public final boolean equals(Object o) {
        if (o != null) {
            if (o == this) {
                return true;
            }
            if (o instanceof CacheKey) {
                CacheKey ck = (CacheKey) o;
                // Scope is compared by identity, config by equals and tag null-safely. Equal keys
                // therefore hold the same scope object, so their cached hashes still agree.
                return this.scope == ck.scope && this.config.equals(ck.config) && Objects.equals(this.tag, ck.tag);
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.cachedHash;
    }
}
