/*
 * Builds a TextKeyListener from two preferences: "capitalize" picks the capitalization mode and
 * "autotext" switches automatic text correction on or off.
 */
package de.lorleren.android.noteeverything.util;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.method.TextKeyListener;

public class EditTextHelper {
    public static TextKeyListener getKeyListener(Context context) {
        // The code is stored as a string. A non-numeric value makes parseInt throw
        // NumberFormatException.
        int capitalize = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("capitalize", "0"));
        boolean autotext = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("autotext", false);
        TextKeyListener listener = null;

        // 0, 1 and 2 map to NONE, SENTENCES and WORDS. Any other number leaves listener null, and
        // null is returned.
        if (capitalize == 0)
            listener = new TextKeyListener(TextKeyListener.Capitalize.NONE, autotext);

        if (capitalize == 1)
            listener = new TextKeyListener(TextKeyListener.Capitalize.SENTENCES, autotext);

        if (capitalize == 2)
            listener = new TextKeyListener(TextKeyListener.Capitalize.WORDS, autotext);

        return listener;
    }
}
