/*
 * Hosts every settings screen in the one preferencefragment container and keeps the activity title
 * in step with the screen shown. On a first start it loads a fragment whose class name comes from
 * the "deeplink" intent extra and falls back to MainFragment. A preference that names a fragment
 * class opens that screen in the same container through startPreferenceFragment, which also sets
 * the title from the preference. The title is saved under "settingsActivityTitle" and read back on
 * recreation, and the toolbar home item is sent through the back dispatcher.
 */
package de.lorleren.android.noteeverything.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;

import de.lorleren.android.noteeverything.R;

import unnamed.ActivityHelper;
import unnamed.BackStackListener;
import unnamed.ChecklistUtils;
import unnamed.CompatActivity;
import unnamed.CompatPreferenceFragment;
import unnamed.ErrorHelper;
import unnamed.FragmentInstantiator;
import unnamed.PreferenceStartCallback;
import unnamed.SupportActionBar;
import unnamed.TaggedAction;

public final class PreferencesActivity extends CompatActivity implements PreferenceStartCallback {
    public static final int defaultResult = 0;

    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Class<?> cls;
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ChecklistUtils.attachToView(this, R.id.toolbar, new TaggedAction((byte) 28));
        ChecklistUtils.attachToView(this, R.id.preferencefragment, new TaggedAction((byte) 29));
        Window window = getWindow();
        window.setStatusBarColor(0);
        window.setNavigationBarColor(0);
        // Runs only on a first creation; after recreation the fragment manager restores the
        // fragment it already had, so adding one here again would put a second screen in the
        // container.
        if (bundle == null) {
            try {
                Intent intent = getIntent();
                // With no extras or no "deeplink" value the name stays empty, fails to load and so
                // falls through to MainFragment; an unknown class name takes the same path.
                String str = "";
                Bundle extras = intent.getExtras();
                String string = extras != null ? extras.getString("deeplink") : null;
                if (string != null) {
                    str = string;
                }
                cls = Class.forName(str);
            } catch (ClassNotFoundException e) {
                cls = MainFragment.class;
            }
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            supportFragmentManager.getClass();
            BackStackRecord transaction = new BackStackRecord(supportFragmentManager);
            String name = cls.getName();
            FragmentInstantiator fragmentFactory = transaction.a;
            if (fragmentFactory == null) {
                ErrorHelper.fail("Creating a Fragment requires that this FragmentTransaction was built with FragmentManager.beginTransaction()");
                return;
            }
            if (transaction.b == null) {
                ErrorHelper.fail("The FragmentManager must be attached to itshost to create a Fragment");
                return;
            }
            // The fragment is created by class name through the manager's factory, so the
            // deep-link class needs a constructor that factory can call.
            Fragment fragment = fragmentFactory.instantiate(name);
            transaction.g(R.id.preferencefragment, fragment, null);
            transaction.d(false);
            // A fresh start always shows the general settings title, whichever screen was
            // deep-linked.
            setTitle(R.string.settings);
        } else {
            // A recreated activity takes the title saved in onSaveInstanceState, so a nested
            // screen keeps its own title instead of the generic one.
            setTitle(bundle.getCharSequence("settingsActivityTitle"));
        }
        FragmentManager supportFragmentManager2 = getSupportFragmentManager();
        // Registered in both branches, so a recreated activity gets a listener as well as a
        // freshly started one.
        supportFragmentManager2.m.add(new BackStackListener(this));
        SupportActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        menuItem.getClass();
        // 16908332 is android.R.id.home, the toolbar's up arrow; it goes through the back
        // dispatcher so it acts the same as the system back action.
        if (menuItem.getItemId() == 16908332) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public final void onResume() {
        super.onResume();
        ActivityHelper.onActivityResumed(this);
    }

    public final void onSaveInstanceState(Bundle bundle) {
        bundle.getClass();
        super.onSaveInstanceState(bundle);
        // Stores whatever title the current screen set, for the restore branch in onCreate.
        bundle.putCharSequence("settingsActivityTitle", getTitle());
    }

    @Override
    public final boolean onSupportNavigateUp() {
        if (getSupportFragmentManager().R(-1, 0)) {
            return true;
        }
        return super.onSupportNavigateUp();
    }

    /**
     * Returns false and opens nothing when the preference names no fragment class. Otherwise it
     * creates that fragment with the preference's bundle as arguments and the calling fragment as
     * target, places it in the preferencefragment container, commits, and titles the activity from
     * the preference.
     */
    public final boolean startPreferenceFragment(CompatPreferenceFragment caller, Preference preference) {
        caller.getClass();
        Bundle bundle = preference.H;
        // A missing bundle is created and stored back on the preference, so the new fragment and
        // the preference share one arguments object.
        if (bundle == null) {
            bundle = new Bundle();
            preference.H = bundle;
        }
        FragmentInstantiator factory = getSupportFragmentManager().H();
        getClassLoader();
        String str = preference.G;
        if (str == null) {
            return false;
        }
        Fragment fragment = factory.instantiate(str);
        fragment.setArguments(bundle);
        fragment.setTargetFragment(caller, 0);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        supportFragmentManager.getClass();
        BackStackRecord transaction = new BackStackRecord(supportFragmentManager);
        transaction.g(R.id.preferencefragment, fragment, null);
        // When the transaction refuses a back-stack entry, the failure is reported and false is
        // returned before anything is committed.
        if (!transaction.j) {
            ErrorHelper.fail("This FragmentTransaction is not allowed to be added to the back stack.");
            return false;
        }
        transaction.i = true;
        transaction.k = null;
        transaction.d(false);
        // The title changes only after the commit call, so a refused transaction leaves the old
        // title.
        setTitle(preference.A);
        return true;
    }
}
