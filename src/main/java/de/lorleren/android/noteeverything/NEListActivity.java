/*
 * Base for list screens, working like the platform's ListActivity on top of NEActivity. It
 * inflates a shared list layout when first needed, connects the list, its empty view and the click
 * listener, and attaches the adapter again when the content is replaced. getListView,
 * attachAdapter and onRestoreInstanceState all call initViews first. initViews inflates only while
 * listView is null, and setContentView there triggers onContentChanged, which fills listView.
 * ReminderCreator gets no toolbar and no inset padding.
 */
package de.lorleren.android.noteeverything;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import unnamed.Errors;
import unnamed.NestedListView;

public abstract class NEListActivity extends NEActivity {
    /**
     * Clicks go through onListItemClick to onListItemSelected, which does nothing until a subclass
     * overrides it.
     */
    public final AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> onListItemClick((ListView) parent, view, position, id);
    public BaseAdapter adapter;
    public ListView listView;
    /**
     * False until the first onContentChanged, so only later content changes attach the stored
     * adapter again.
     */
    public boolean contentAttached = false;
    public static final int NO_FLAGS;

    static {
        NO_FLAGS = 0;
    }

    public boolean hasToolbar() {
        return !(this instanceof ReminderCreator);
    }

    /** ReminderCreator's names for hasToolbar and the insets below. */
    public boolean addToolbar() {
        return hasToolbar();
    }

    public boolean addEdgePaddings() {
        return !(this instanceof ReminderCreator);
    }

    public void onListItemSelected(int position, long id) {
    }

    protected void onListItemClick(ListView l, View v, int position, long id) {
        onListItemSelected(position, id);
    }

    public final void setListAdapter(ListAdapter listAdapter) {
        attachAdapter((BaseAdapter) listAdapter);
    }

    public final ListAdapter getListAdapter() {
        return adapter;
    }

    public final ListView getListView() {
        initViews();
        return listView;
    }

    @Override
    public final void onContentChanged() {
        View findViewById = findViewById(16908292);
        ListView listView = (ListView) findViewById(16908298);
        this.listView = listView;
        if (listView != null) {
            // The empty view is optional; the list is required.
            if (findViewById != null) {
                listView.setEmptyView(findViewById);
            }
            this.listView.setOnItemClickListener(this.itemClickListener);
            // On a later content change, the new list view gets the adapter that was set before,
            // which may still be null.
            if (this.contentAttached) {
                attachAdapter(this.adapter);
            }
            this.contentAttached = true;
            return;
        }
        Errors.runtime("Your content must have a ListView whose id attribute is 'android.R.id.list'");
    }

    @Override
    public final void onRestoreInstanceState(Bundle bundle) {
        initViews();
        super.onRestoreInstanceState(bundle);
    }

    public final void attachAdapter(BaseAdapter baseAdapter) {
        // initViews runs before the assignment, so listView is set by the time setAdapter is
        // called.
        synchronized (this) {
            initViews();
            this.adapter = baseAdapter;
            this.listView.setAdapter(baseAdapter);
        }
    }

    public final void initViews() {
        View view;
        // Inflating sets listView through onContentChanged, so repeated calls do no more work once
        // the list exists.
        if (this.listView == null) {
            setContentView(R.layout.list_content_simple);
            if (!(this instanceof ReminderCreator)) {
                // Apply window insets to the list (or its container) on Android 11+
                if (Build.VERSION.SDK_INT >= 30) {
                    View findViewById = findViewById(16908298);
                    if (findViewById != null) {
                        // For a NestedListView the insets listener goes on its parent, or on the
                        // list when the parent is not a View. The bottom padding is always set on
                        // the list itself.
                        if (findViewById instanceof NestedListView) {
                            ViewParent parent = ((NestedListView) findViewById).getParent();
                            if (parent instanceof View) {
                                view = (View) parent;
                            } else {
                                view = null;
                            }
                            if (view == null) {
                                view = findViewById;
                            }
                        } else {
                            view = findViewById;
                        }
                        final View list = findViewById;
                        // The list keeps its content clear of the system bars below it.
                        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
                            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                            list.setPadding(list.getPaddingLeft(), list.getPaddingTop(), list.getPaddingRight(), bars.bottom);
                            return insets;
                        });
                    }
                }
            }
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            // Subclasses where hasToolbar is false hide the layout's toolbar instead of making it
            // the action bar.
            if (hasToolbar()) {
                setSupportActionBar(toolbar);
            } else {
                toolbar.setVisibility(8);
            }
        }
    }
}
