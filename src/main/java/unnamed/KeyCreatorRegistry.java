/*
 * Process-wide map from a parameters class to its KeyCreator, keeping the first creator registered
 * for each class.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class KeyCreatorRegistry {
    public final ConcurrentHashMap creators;
    public static final KeyCreatorRegistry INSTANCE = new KeyCreatorRegistry();

    public KeyCreatorRegistry() {
        this.creators = new ConcurrentHashMap();
    }

    public final void register(final KeyCreator keyCreator, final Class key) {
        // putIfAbsent never replaces an existing entry; a different later creator only logs a
        // warning and is dropped.
        final KeyCreator keyCreator2 = (KeyCreator) this.creators.putIfAbsent(key, keyCreator);
        if (keyCreator2 != null && !keyCreator2.equals(keyCreator)) {
            LogUtils.warn("Different key creator for parameters class already inserted");
        }
    }
}
