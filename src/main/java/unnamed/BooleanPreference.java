/*
 * Keeps one boolean setting for a key in a ConfigStore and boxes it as a Boolean for the generic
 * ConfigValue getters and setters.
 */
package unnamed;

public final class BooleanPreference extends ConfigValue {

    /**
     * The constructor never sets this, so it starts false whatever defaultValue holds; volatile
     * makes a write visible to readers on other threads.
     */
    public volatile boolean value;
    public final boolean defaultValue;

    public BooleanPreference(String key, ConfigStore store, boolean z) {
        super(key, store);
        this.defaultValue = z;
    }

    @Override
    public final Object getDefaultValue() {
        return Boolean.valueOf(this.defaultValue);
    }

    @Override
    public final Object getValue() {
        return Boolean.valueOf(this.value);
    }

    @Override
    public final void setValue(Object obj) {
        this.value = ((Boolean) obj).booleanValue();
    }
}
