/*
 * Base class for the settings screens. onCreate creates the PreferencesHelper and then calls
 * setupPreferences, which subclasses override to gate their keys, so getPackageChecker can be used
 * there. disableForFreeUsers and disableForUnlicensedUsers rewrite the listed preferences
 * depending on pro status or subscription, and toggleProSubscriptionPrefs switches between the
 * listed keys and the gotoprosubscription entry. createSpinner and runSuspendedIfAdded support
 * asynchronous work in subclasses.
 */
package de.lorleren.android.noteeverything.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import java.util.Iterator;
import java.util.List;

import unnamed.ActionHandler;
import unnamed.AnimatedIconDrawable;
import unnamed.BackupRestoreLambda;
import unnamed.CoroutineDispatchers;
import unnamed.CoroutineSingletons;
import unnamed.MainDispatcherHolder;
import unnamed.NEPreferenceClickListener;
import unnamed.PreferenceChangeNotifier;
import unnamed.PreferenceFragmentBase;
import unnamed.PreferencesHelper;
import unnamed.ScanBackupsCoroutine;
import unnamed.SchedulerDispatcher;
import unnamed.StringUtils;
import unnamed.ThreadLocalCache;
import unnamed.Unit;

public abstract class NEPreferenceFragment extends PreferenceFragmentBase {
    public PreferencesHelper packageChecker;

    /**
     * Does nothing for pro installs, and listed keys not found on the screen are skipped. Each
     * found preference gets its listeners e and e0 cleared and one resource string through w; a
     * checkbox gets the same string in both i0 and h0, so the text stays the same whether g0 is
     * true or false.
     */
    public final void disableForFreeUsers(List list) {
        if (!this.getPackageChecker().isProVersion()) {
            Iterator keys = list.iterator();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                Preference p = findPreference(key);

                if (p != null) {
                    p.e = null;
                    p.e0 = null;
                    p.h();
                    p.w(p.a.getString(2131755888));

                    if (p instanceof CheckBoxPreference) {
                        CheckBoxPreference cbp = (CheckBoxPreference) p;
                        Context ctx = p.a;
                        cbp.i0 = ctx.getString(2131755888);

                        if (!cbp.g0) {
                            cbp.h();
                        }

                        cbp.h0 = ctx.getString(2131755888);

                        if (cbp.g0) {
                            cbp.h();
                        }
                    }

                    if (p.I) {
                        p.I = false;
                        p.i(p.z());
                        p.h();
                    }
                }
            }
        }
    }

    /**
     * Same pattern as disableForFreeUsers, but gated on the subscription and using a different
     * string. Checkboxes also get K set to false and B(false). Every found preference gets
     * NEPreferenceClickListener variant 0 in f, so a click still reaches this fragment.
     */
    public final void disableForUnlicensedUsers(List list) {
        if (!PreferencesHelper.hasSubscription((SharedPreferences) this.getPackageChecker().preferences)) {
            Iterator keys = list.iterator();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                Preference p = findPreference(key);

                if (p != null) {
                    p.e = null;
                    p.e0 = null;
                    p.h();
                    p.w(p.a.getString(2131755919));

                    if (p instanceof CheckBoxPreference) {
                        CheckBoxPreference cbp = (CheckBoxPreference) p;

                        Context ctx = p.a;
                        cbp.i0 = ctx.getString(2131755919);

                        if (!cbp.g0) {
                            cbp.h();
                        }

                        cbp.h0 = ctx.getString(2131755919);

                        if (cbp.g0) {
                            cbp.h();
                        }

                        cbp.K = false;
                        cbp.B(false);
                    }

                    p.f = new NEPreferenceClickListener(this, (byte) 0);

                    if (p.I) {
                        p.I = false;
                        p.i(p.z());
                        p.h();
                    }
                }
            }
        }
    }

    /**
     * The drawable is tinted from a colour resource and started before it is returned, so a caller
     * such as refreshGdriveAccount can set it as an icon and it animates at once.
     */
    public final AnimatedIconDrawable createSpinner() {
        AnimatedIconDrawable spinner = AnimatedIconDrawable.create(this.requireContext(), 2131230843);

        Resources r = getResources();

        ThreadLocal cache = ThreadLocalCache.cache;

        spinner.setTint(r.getColor(2131099703, (Resources.Theme) null));

        spinner.start();

        return spinner;
    }

    /**
     * Throws through StringUtils if called before onCreate has created the helper.
     */
    public final PreferencesHelper getPackageChecker() {
        PreferencesHelper t = this.packageChecker;
        if (t != null) {
            return t;
        } else {
            StringUtils.throwUninitializedPropertyAccess("packageChecker");
            throw null;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper has to exist before setupPreferences runs, because overrides call
        // getPackageChecker.
        this.packageChecker = new PreferencesHelper(this.requireContext());
        this.setupPreferences();
    }

    @Override
    public void onResume() {
        super.onResume();

        PreferenceChangeNotifier.INSTANCE.getClass();
    }

    public void setupPreferences() {
    }

    /**
     * With a subscription, only gotoprosubscription gets y(false). Without one, every listed key
     * that is found gets y(false), and gotoprosubscription gets y(true) plus
     * NEPreferenceClickListener variant 1.
     */
    public final void toggleProSubscriptionPrefs(List list) {
        Preference ps = findPreference("gotoprosubscription");

        if (PreferencesHelper.hasSubscription((SharedPreferences) this.getPackageChecker().preferences)) {

            if (null != ps) {
                ps.y(false);
            }
        } else {
            for (String key : (List<String>) list) {
                Preference p = findPreference(key);
                if (p != null) {
                    p.y(false);
                }
            }

            ps = findPreference("gotoprosubscription");

            if (ps != null) {
                ps.y(true);
                ps.f = new NEPreferenceClickListener(this, (byte) 1);
            }
        }
    }

    /**
     * Follows the suspend-function convention: when the fragment is not added or has no context,
     * the action is not run and Unit is returned. Otherwise the action runs on the main dispatcher
     * through BackupRestoreLambda variant 6. COROUTINE_SUSPENDED is passed back to the caller, and
     * any other result is replaced by Unit.
     */
    public final Object runSuspendedIfAdded(ActionHandler action, ScanBackupsCoroutine continuation) {
        if (this.isAdded() && this.getContext() != null) {
            SchedulerDispatcher dispatcher = CoroutineDispatchers.scheduler;

            // This is cast to BackupRestoreFragment, so callers must be that subclass.
            Object result = StringUtils.withContext(MainDispatcherHolder.dispatcher, new BackupRestoreLambda(action, (BackupRestoreFragment) this, null, (byte) 6), continuation);

            if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
                return result;
            }

        }

        return Unit.INSTANCE;
    }
}
