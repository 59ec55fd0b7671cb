/*
 * Typed getters over getValue: a null value returns the caller's default, and any other value is
 * cast and unboxed.
 */
package unnamed;

public abstract class AbstractSettings implements SettingsSource {
    public AbstractSettings() {}

    public final boolean getBoolean(String key, boolean def) {
        var value = getValue(key);

        return value == null ? def : ((Boolean) value);
    }

    public final int getInt(int def, String key) {
        var value = getValue(key);

        return value == null ? def : ((Integer) value);
    }

    public AbstractSettings(int i) {}
}
