/*
 * Applies the "app_theme" preference to the app. The value "light" forces day mode and dark
 * status-bar icons on activities, and "dark" forces night mode. Any other value, including the
 * default "system", leaves the night mode unchanged.
 */
package de.lorleren.android.noteeverything;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.WindowCompat;
import androidx.preference.PreferenceManager;

public class Themer {

    public interface Themeable {
        boolean isDialog();
    }

    public static void setTheme(Themeable activity) {
        // The cast throws if the Themeable is not a Context, so only contexts such as activities
        // may be passed.
        Context context = (Context) activity;
        if (PreferenceManager.getDefaultSharedPreferences(context).getString("app_theme", "system").equals("light")) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            // Status-bar icons are changed only when a window is available, meaning the caller is
            // an Activity.
            if (activity instanceof Activity) {
                Activity myAct = (Activity) activity;
                WindowCompat.getInsetsController(myAct.getWindow(), myAct.getWindow().getDecorView())
                        .setAppearanceLightStatusBars(true);
            }
        }

        if (PreferenceManager.getDefaultSharedPreferences(context).getString("app_theme", "system").equals("dark")) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
    }
}
