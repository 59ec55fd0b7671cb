/*
 * Holds a config key constant and a resolve method that throws unless a subclass overrides it.
 */
package unnamed;

public abstract class ConfigSelectorAttributes {

    public ResolvedConfig resolve() {
        throw new IllegalStateException("Resolution is pending");
    }

    public static final ConfigKey CONFIG_SELECTOR_KEY = new ConfigKey("internal:io.grpc.config-selector", (byte) 2);
}
