package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.method.TextKeyListener;

/**
 * The key listener that the settings "capitalize" (0 none, 1 sentences, 2 words) and "autotext"
 * ask for; null when they ask for nothing, so an editor keeps its own.
 */
public final class KeyListenerFactory {
    public static TextKeyListener create(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String capitalize = prefs.getString("capitalize", "0");
        boolean autoText = prefs.getBoolean("autotext", false);
        if ("0".equals(capitalize) && !autoText) {
            return null;
        }
        TextKeyListener.Capitalize cap = "1".equals(capitalize) ? TextKeyListener.Capitalize.SENTENCES
                : "2".equals(capitalize) ? TextKeyListener.Capitalize.WORDS : TextKeyListener.Capitalize.NONE;
        return TextKeyListener.getInstance(autoText, cap);
    }
}
