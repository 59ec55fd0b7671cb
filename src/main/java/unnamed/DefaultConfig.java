/*
 * Holds one shared ConfigEntry, built once at class load from the ConfigDefaults holder and the
 * value 6.
 */
package unnamed;

public final class DefaultConfig {
   public static final ConfigEntry DEFAULT_CONFIG;

   static {
      ValueHolder holder = ConfigDefaults.HOLDER;
      DEFAULT_CONFIG = new ConfigEntry(holder, 6);
   }
}
