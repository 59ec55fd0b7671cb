package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.provider.NoteEverythingAuthorities;

/**
 * Licence and installation facts the app reads: whether the user has Pro, either through the Pro
 * app (package de.lorleren.android.noteeverythingpro) being installed or through the subscription
 * flag that billing keeps in the default preferences; whether the sync add-on is installed; the
 * app's version code.
 */
public final class PreferencesHelper {

    /** The package of the paid Pro app. */
    public static final String PRO_PACKAGE = "de.lorleren.android.noteeverythingpro";

    /** The preference billing sets while a Pro subscription is active. */
    public static final String SUBSCRIPTION_KEY = "isprsu";

    public final Context context;

    /** The app's default shared preferences. */
    public final SharedPreferences preferences;

    /** True when the sync add-on's content provider is installed. */
    public final boolean syncEnabled;

    /** The versionCode of the installed app, 0 if it can not be read. */
    public final int versionCode;

    public PreferencesHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        PackageManager pm = this.context.getPackageManager();
        this.syncEnabled = pm.resolveContentProvider(NoteEverythingAuthorities.SYNC_AUTHORITY, 0) != null;
        int code = 0;
        try {
            code = pm.getPackageInfo(this.context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // stays 0
        }
        this.versionCode = code;
    }

    /** True while billing reports an active Pro subscription. */
    public static boolean hasSubscription(SharedPreferences preferences) {
        return preferences.getBoolean(SUBSCRIPTION_KEY, false);
    }

    /** True when a Google account for Drive backups is stored. */
    public static boolean hasAccount(SharedPreferences preferences) {
        return !TextUtils.isEmpty(preferences.getString("gdrive_account", null));
    }

    /** True when the Pro app is installed on this device. */
    public boolean isProPackageInstalled() {
        try {
            context.getPackageManager().getPackageInfo(PRO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The app's name and version, e.g. "NoteEverything 4.14.4". */
    public String getHumanReadableVersion() {
        return context.getString(R.string.app_name) + " " + versionName();
    }

    /** The build and the device it runs on, for About and support mails. */
    public String getBuildString() {
        return "Build " + versionCode + ", Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + "), " + Build.MANUFACTURER + " " + Build.MODEL;
    }

    private String versionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Pro features are open with the Pro app installed or an active subscription. */
    public boolean isPro() {
        return isProPackageInstalled() || hasSubscription(preferences);
    }

    public static int getSDK() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /** True when the package holds the activity. */
    public static boolean checkActivityExists(Context context, String packageName, String className) {
        return checkIntentResolves(context, new android.content.Intent().setClassName(packageName, className));
    }

    /** True when some activity takes the intent. */
    public static boolean checkIntentResolves(Context context, android.content.Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
