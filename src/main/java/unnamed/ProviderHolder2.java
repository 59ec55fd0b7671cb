/*
 * Supplies a Connection that is created when the shared INSTANCE is built and wrapped in an
 * InstanceHolder. Both get and warmUp read the holder's value.
 */
package unnamed;

public final class ProviderHolder2 implements ValueSupplier {
    public static final ProviderHolder2 INSTANCE = new ProviderHolder2();
    public final InstanceHolder holder;

    public ProviderHolder2() {
        Connection connection = new Connection();
        this.holder = new InstanceHolder(connection);
    }

    /**
     * Touching INSTANCE forces class initialization, which constructs the Connection; the value
     * read here is discarded.
     */
    public static void warmUp() {
        Connection connection = (Connection) INSTANCE.holder.value;
    }

    @Override
    public final Object get() {
        return (Connection) this.holder.value;
    }
}
