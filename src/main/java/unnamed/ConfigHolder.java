/*
 * Mutable holder for one config object, which stays null under the no-argument constructor.
 */
package unnamed;

public final class ConfigHolder {

    public ConfigData config;

    public ConfigHolder(ConfigData configData) {
        this.config = configData;
    }

    public ConfigHolder() {}
}
