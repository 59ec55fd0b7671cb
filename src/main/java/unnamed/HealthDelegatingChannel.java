/*
 * Subchannel wrapper that forwards to its delegate, reports the delegate's attributes plus
 * HEALTH_CONSUMER_ATTR set to true, and registers listeners wrapped in a HealthListenerWrapper
 * bound to this channel.
 */
package unnamed;

import java.util.IdentityHashMap;

public final class HealthDelegatingChannel extends ForwardingSubchannel {
    public final Subchannel delegate;
    public final HealthListener healthListener;

    /**
     * Both arguments are checked against null before being stored.
     */
    public HealthDelegatingChannel(Subchannel delegate, HealthListener healthListener) {
        Preconditions.checkNotNull(delegate, "delegate");
        this.delegate = delegate;
        Preconditions.checkNotNull(healthListener, "healthListener");
        this.healthListener = healthListener;
    }

    @Override
    public final Subchannel getDelegate() {
        return this.delegate;
    }

    @Override
    public final Attributes getAttributes() {
        Attributes attrs = this.delegate.getAttributes();
        attrs.getClass();
        Boolean bool = Boolean.TRUE;
        IdentityHashMap data = attrs.data;
        // The attributes are copied into a new map one slot larger, so the delegate's map gets no
        // new entry.
        IdentityHashMap identityHashMap = new IdentityHashMap(data.size() + 1);
        identityHashMap.putAll(data);
        identityHashMap.put(HealthConstants.HEALTH_CONSUMER_ATTR, bool);
        return new Attributes(identityHashMap);
    }

    @Override
    public final void registerListener(HealthListener listener) {
        HealthListenerWrapper handler = new HealthListenerWrapper(this, listener, (byte) 0);
        this.delegate.registerListener(handler);
    }
}
