/*
 * Base activity for the app's screens. It makes the system bars transparent, sends the user to
 * MigrationActivity until the storage migration flag is set, and keeps the toolbar back arrow in
 * step with the activity stack. onStart and onStop register and unregister with EventBus, so
 * updateBackButton receives ActivityStackChangedEvent only while the activity is started; onResume
 * also calls it directly. addMenuItem orders options menu items by a per-activity table read from
 * a content provider, loaded once into menuOrder on first use.
 */
package de.lorleren.android.noteeverything;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.WindowInsetsControllerCompat;

import de.lorleren.android.noteeverything.events.ActivityStackChangedEvent;
import de.lorleren.android.noteeverything.migration.MigrationActivity;
import de.lorleren.android.noteeverything.ui.changelog.ChangelogActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.ActionIdMap;
import unnamed.ActivityTracker;
import unnamed.BaseActionItem;
import unnamed.MenuOrderContract;
import unnamed.PreferencesHelper;

public abstract class NEActivity extends AppCompatActivity implements Themer.Themeable {
    /**
     * Maps a resource name to a menu sort order. It stays null until the first addMenuItem call.
     */
    public HashMap menuOrder;
    /**
     * Cached on the first setTitle call.
     */
    public TextView titleView;
    /**
     * Set in onCreate; addMenuItem reads isPro from it, so menus must be built after onCreate.
     */
    public PreferencesHelper licenseChecker;

    public String getSimpleClassName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Colour 0 is fully transparent, so the content shows through behind both bars.
        getWindow().setStatusBarColor(0);
        getWindow().setNavigationBarColor(0);
        // Light (non-night) mode: use dark status bar icons
        if ((getResources().getConfiguration().uiMode & 48) == 16) {
            Window window = getWindow();
            new WindowInsetsControllerCompat(window, window.getDecorView()).setAppearanceLightStatusBars(true);
        }
        this.licenseChecker = new PreferencesHelper(this);
        // MigrationActivity and ChangelogActivity are left out, so they do not redirect to
        // themselves. finish() does not return early, so the subclass's onCreate still runs after
        // super.onCreate.
        if (getClass() != MigrationActivity.class && getClass() != ChangelogActivity.class && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("migrated_to_storage_framework", false)) {
            startActivity(new Intent(this, MigrationActivity.class));
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == 16908332) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The theme is applied again on each resume, and the back button is refreshed without
        // waiting for an event.
        Themer.setTheme(this);
        updateBackButton(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop pairs with the registration in onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public final void addMenuItem(ArrayList arrayList, Menu menu, BaseActionItem baseActionItem) {
        int itemId = baseActionItem.getId();
        // IDS falls back to the item id itself when the id has no entry. The resource name is the
        // key that matches the table's resid column.
        String resourceName = getResources().getResourceName(ActionIdMap.IDS.get(itemId, itemId));
        HashMap order = this.menuOrder;
        // Loaded once per activity instance, so later changes to the table show only after the
        // activity is recreated.
        if (order == null) {
            this.menuOrder = new HashMap<>();
            boolean isPro = this.licenseChecker.isPro();
            Cursor query = getContentResolver().query(Uri.withAppendedPath(MenuOrderContract.CONTENT_URI, getSimpleClassName()), null, null, null, null);
            if (query != null) {
                while (query.moveToNext()) {
                    String string = query.getString(query.getColumnIndex("resid"));
                    int sortOrder = query.getInt(query.getColumnIndex("sort_order"));
                    int active = query.getInt(query.getColumnIndex("active"));
                    int enabled = 1;
                    // An item is disabled when it is inactive, or when it is pro-only and the user
                    // is not pro.
                    if (active != 1 || !isPro && query.getInt(query.getColumnIndex("pro")) != 0) {
                        enabled = 0;
                    }
                    HashMap menuOrder = this.menuOrder;
                    // Inactive or unavailable pro items go after the enabled ones
                    if (enabled == 0) {
                        // Example: a disabled item with sort_order 3 becomes 503, after the
                        // enabled items. Items with no row get 1000 below, after all of them.
                        sortOrder += 500;
                    }
                    menuOrder.put(string, sortOrder);
                }
                query.close();
            }
            order = this.menuOrder;
        }
        int intValue = (Integer) order.getOrDefault(resourceName, 1000);
        MenuItem icon = menu.add(0, baseActionItem.getId(), intValue, baseActionItem.getTitle()).setIcon(baseActionItem.getIcon());
        // A weak reference, so the action item does not keep the menu item alive after the menu is
        // rebuilt.
        baseActionItem.menuItemRef = new WeakReference<>(icon);
        if (baseActionItem.getShortcut() != null) {
            icon.setAlphabeticShortcut(baseActionItem.getShortcut().charValue());
        }
        arrayList.add(baseActionItem);
    }

    public final String getFolderName(Intent intent) {
        String stringExtra = intent.getStringExtra("folder");
        // The intent's folder extra wins. Otherwise the stored folder preference is used, with a
        // fixed default string.
        return stringExtra == null ? PreferenceManager.getDefaultSharedPreferences(this).getString("folder", "\u25ba") : stringExtra;
    }

    @Override
    public final void setTitle(CharSequence charSequence) {
        super.setTitle(charSequence);
        TextView textView = this.titleView;
        // The title view is looked up once and cached. If the layout has no such view, the lookup
        // repeats on each call and the text is skipped.
        if (textView == null) {
            textView = (TextView) findViewById(R.id.title);
            this.titleView = textView;
        }
        if (textView != null) {
            textView.setText(getTitle());
        }
    }

    @Override
    public final void setTitle(int i) {
        super.setTitle(i);
        // Same lookup and caching as the CharSequence overload.
        TextView textView = this.titleView;
        if (textView == null) {
            textView = (TextView) findViewById(R.id.title);
            this.titleView = textView;
        }
        if (textView != null) {
            textView.setText(getTitle());
        }
    }

    /** The layout's toolbar becomes the action bar. */
    public final void setToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    public boolean isDialog() {
        return false;
    }

    @Subscribe
    public void updateBackButton(ActivityStackChangedEvent event) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean homeAsUp = true;
        boolean showBack;
        // Show the back button only when this activity is not the first one on the stack
        if (defaultSharedPreferences.getBoolean("show_back_button", true)) {
            ActivityTracker activityTracker = NoteEverythingApp.lifecycleCallbacks;
            activityTracker.getClass();
            // The tracker keeps a stack of activity toString() keys. Index 0 (the bottom of the
            // stack) or -1 (not tracked) hides the arrow; any index above 0 shows it.
            if (((Stack) activityTracker.state).indexOf(toString()) > 0) {
                showBack = true;
            } else {
                showBack = false;
            }
        } else {
            showBack = false;
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The menu is rebuilt only when the flag tested in the display options differs from
            // the new state, so events that change nothing skip the rebuild.
            boolean wasShown = (actionBar.getDisplayOptions() & 4) == 0 ? false : homeAsUp;
            actionBar.setDisplayHomeAsUpEnabled(showBack);
            if (wasShown != showBack) {
                invalidateOptionsMenu();
            }
        }
    }
}
