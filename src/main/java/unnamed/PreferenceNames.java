package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/** The name of the app's shared preferences: the default ones, <package>_preferences. */
public final class PreferenceNames {

    private PreferenceNames() {
    }

    public static String getPreferencesName(Context context) {
        return PreferenceManager.getDefaultSharedPreferencesName(context);
    }

    /** The same name as getPreferencesName. */
    public static String getSharedPreferencesName(Context context) {
        return getPreferencesName(context);
    }

    /** The app's default shared preferences. */
    public static android.content.SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(getPreferencesName(context), Context.MODE_PRIVATE);
    }
}
