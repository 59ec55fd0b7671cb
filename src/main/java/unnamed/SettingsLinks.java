/*
 * DEFAULT_FLAG is 0; loading the class also reads AppConstants.VALUE and creates an IntentAction.
 */
package unnamed;

public abstract class SettingsLinks {

    public static final int DEFAULT_FLAG;

    static {
        DEFAULT_FLAG = 0;
        int value = AppConstants.VALUE;
        new IntentAction("android.settings.SETTINGS_EMBED_DEEP_LINK_ACTIVITY");
    }
}
