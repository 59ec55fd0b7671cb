/*
 * Implements Cache by passing resolve, containsKey, asMap and lookup straight to the wrapped
 * CacheStore and returning its result unchanged. options is stored but plays no part in these four
 * calls.
 */
package unnamed;

import java.util.Map;

public final class DelegatingCache implements Cache {
    public final CacheStore delegate;
    public final CacheOptions options;

    public DelegatingCache(CacheStore delegate, CacheOptions options) {
        this.delegate = delegate;
        this.options = options;
    }

    @Override
    public CacheEntry resolve(String key, ValueProvider resolver) {
        return delegate.resolve(key, resolver);
    }

    @Override
    public boolean containsKey(Object key) {
        return delegate.containsKey(key);
    }

    @Override
    public Map asMap() {
        return delegate.asMap();
    }

    @Override
    public Object lookup(String key) {
        return delegate.lookup(key);
    }
}
