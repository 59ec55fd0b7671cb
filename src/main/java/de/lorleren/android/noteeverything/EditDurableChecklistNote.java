/*
 * Edits a checklist note whose items are filtered by three tabs: all, open (checked=0) and done
 * (checked=1). Every tab change goes through selectTab. It sets which input controls show, calls
 * renewItemCursor to query the note's checklistitems sub-URI with that tab's filter and sort
 * order, and attaches the cursor to the list adapter. Item states change through setItemChecked or
 * setAllItemsChecked, which write through the content resolver and then refresh the progress
 * strip. The selected tab is kept in the instance state and in preferences, so a restart or a
 * later launch reopens it.
 */
package de.lorleren.android.noteeverything;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CursorAdapter;

import androidx.appcompat.app.AlertDialog;

import de.lorleren.android.noteeverything.provider.ChecklistItem;
import de.lorleren.android.noteeverything.util.AnalyticsHelper;

import de.lorleren.android.noteeverything.view.TabButton;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.ChecklistAdapter;
import unnamed.ChecklistItemClickListener;
import unnamed.ChecklistMenuHandler;
import unnamed.ColumnLabels;
import unnamed.DisplayUtil;
import unnamed.NotesProviderContract;

public class EditDurableChecklistNote extends EditChecklistNote {

    /**
     * Bound in onCreate and null until then, which renewItemCursor checks for. selectTab keeps one
     * of them selected, and that tab's selectedState decides the item filter.
     */
    public TabButton tabAll, tabOpen, tabDone;
    /**
     * Its items are added in onCreateOptionsMenu, and the delete_all menu id is forwarded to its
     * onCheckAction.
     */
    public final ChecklistMenuHandler menuHandler = new ChecklistMenuHandler(this, (byte) 0);

    @Override
    public final int getLayoutResId() {
        return R.layout.edit_durabe_checklist_screen;
    }

    /**
     * Returns an index into ChecklistItem.SORT_ORDERS. The note's own chklst_sort_order column is
     * tried first. If that gives -1 or cannot be read, the durablechecklist_sortorder preference
     * is used, which is stored as a string with default "0". Any result outside the array bounds
     * becomes 0, so callers can index SORT_ORDERS directly. Example: a note value of -1 and a
     * preference of "2" give 2 if the array has at least three entries.
     */
    @Override
    public final int getSortOrder() {
        // -1 means no per-note order; it stays -1 when the note cursor is null, closed or empty.
        int sortOrder = -1;
        if (noteCursor != null && !noteCursor.isClosed() && noteCursor.moveToFirst()) {
            sortOrder = noteCursor.getInt(noteCursor.getColumnIndex("chklst_sort_order"));
        }

        // fallback: global sort order from settings
        if (sortOrder == -1) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            sortOrder = Integer.parseInt(prefs.getString("durablechecklist_sortorder", "0"));
        }
        if (sortOrder < 0 || sortOrder >= ChecklistItem.SORT_ORDERS.length) {
            return 0;
        }
        return sortOrder;
    }

    /**
     * Sets noteUri and launchMode from the intent and returns whether setup may continue.
     * ACTION_EDIT takes the given URI. ACTION_INSERT first inserts a new note row of type 5 in the
     * intent's folder and then edits that row. Any other action finishes the activity and returns
     * false.
     */
    @Override
    public final boolean processIntent(Intent intent, String action) {
        boolean proceed = false;
        if (Intent.ACTION_EDIT.equals(action)) {
            launchMode = 0;
            noteUri = intent.getData();
            proceed = true;
        } else if (Intent.ACTION_INSERT.equals(action)) {
            launchMode = 1;

            ContentValues insertValues = new ContentValues();
            insertValues.put("type", 5);
            insertValues.put("folder", getFolderName(intent));

            noteUri = getContentResolver().insert(NotesProviderContract.CONTENT_URI, insertValues);
            AnalyticsHelper.getInstance().logNoteCreated(5);

            // The intent is rewritten to ACTION_EDIT on the new URI, so a later read of getIntent
            // edits this note instead of inserting another one.
            intent.setAction(Intent.ACTION_EDIT);
            intent.setData(noteUri);
            setIntent(intent);
            readOnly = false;

            // A null URI means the insert gave no row; the activity finishes and false is
            // returned.
            if (noteUri == null) {
                finish();
                return proceed;
            }
            proceed = true;
        } else {
            finish();
            return proceed;
        }
        return proceed;
    }

    /**
     * Erzeugt den Cursor für die Notiz-Elemente neu auf Basis des selektierten Tabs (Aktiv/Archiviert/Alle)
     * und der mit "getSortOrder()" herausgefundenen Sortier-Reihenfolge.
     * 
     * @see ChecklistQueries
     * @see #getSortOrder()
     */
    @Override
    public final void renewItemCursor() {
        // The tabs are bound in onCreate; before that there is no filter to apply, so the current
        // cursor is kept.
        if (tabAll == null) {
            return;
        }

        // The previous cursor is closed before it is replaced; selectTab then hands the new one to
        // the adapter.
        if (itemCursor != null) {
            itemCursor.close();
        }

        // The open tab queries checked=0 and the done tab checked=1, while the all tab has no
        // selection, so items in any other state, such as -1, show only on the all tab.
        if (tabOpen.selectedState) {
            final String[] whereArgs = { String.valueOf(0) };
            itemCursor = getContentResolver().query(Uri.withAppendedPath(noteUri, "checklistitems"), null, "checked=?",
                    whereArgs, ChecklistItem.SORT_ORDERS[getSortOrder()]);
        } else if (tabDone.selectedState) {
            final String[] whereArgs = { String.valueOf(1) };
            itemCursor = getContentResolver().query(Uri.withAppendedPath(noteUri, "checklistitems"), null, "checked=?",
                    whereArgs, ChecklistItem.SORT_ORDERS[getSortOrder()]);
        } else {
            itemCursor = getContentResolver().query(Uri.withAppendedPath(noteUri, "checklistitems"), null, null, null,
                    ChecklistItem.SORT_ORDERS[getSortOrder()]);
        }
    }

    /**
     * Sets the progress strip from two COUNT queries on the note's items: the maximum is open plus
     * done, and the progress is done. Items with any other checked value, such as -1 from the move
     * dialog, count in neither. Example: 3 done, 2 open and 1 at -1 give a maximum of 5 and a
     * progress of 3.
     */
    @Override
    public final void updateProgress() {
        int done = 0, open = 0;
        final Cursor doneCount = getContentResolver().query(Uri.withAppendedPath(noteUri, "checklistitems"),
                new String[] { "COUNT (*)" }, "checked=?", new String[] { String.valueOf(1) }, null);
        if (doneCount.moveToFirst()) {
            done = doneCount.getInt(0);
        }
        doneCount.close();

        final Cursor openCount = getContentResolver().query(Uri.withAppendedPath(noteUri, "checklistitems"),
                new String[] { "COUNT (*)" }, "checked=?", new String[] { String.valueOf(0) }, null);
        if (openCount.moveToFirst()) {
            open = openCount.getInt(0);
        }
        openCount.close();

        progressStrip.setMaxValue(open + done);
        progressStrip.setProgressValue(done);
    }

    /**
     * @return 0 = "Tab Alle" ausgewählt, 1 = "Tab Aktiv", 2 = "Tab Archiv"
     */
    public final int getSelectedTab() {
        // Open is tested first; when neither open nor done is selected, the all tab is assumed.
        if (tabOpen.selectedState) {
            return 1;
        } else if (tabDone.selectedState) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Setzt das 'checked' Feld für einen Eintrag der Checkliste.
     */
    public final void setItemChecked(int checked, long itemId) {
        // change value
        ContentValues updateValues = new ContentValues();
        // The move dialog passes -1, 0 or 1 here.
        updateValues.put("checked", checked);
        // The item id is appended to the checklistitems sub-URI, so only that row is updated.
        getContentResolver().update(ContentUris.withAppendedId(Uri.withAppendedPath(noteUri, "checklistitems"), itemId),
                updateValues, null, null);

        // Progress is recomputed after every write.
        updateProgress();
    }

    /**
     * Setzt alle Einträge der Checkliste auf checked = 0 oder 1.
     */
    public final void setAllItemsChecked(int checked) {
        // change value
        String where = "note_id=?";
        // The second path segment of noteUri is used as the note id, so the update reaches only
        // this note's items.
        String[] whereArgs = { noteUri.getPathSegments().get(1) };

        // On the open or done tab, only the items that tab shows are changed. Example: "mark done"
        // on the open tab sets checked=1 where note_id matches and checked=0.
        if (getSelectedTab() == 1 || getSelectedTab() == 2) {
            where += " AND checked=?";
            whereArgs = new String[] { noteUri.getPathSegments().get(1), getSelectedTab() == 1 ? String.valueOf(0) : String.valueOf(1) };
        }

        ContentValues updateValues = new ContentValues();
        updateValues.put("checked", checked);
        getContentResolver().update(Uri.withAppendedPath(noteUri, "checklistitems"), updateValues, where, whereArgs);

        updateProgress();
    }

    /**
     * Selektiert den übergebenen Tab.
     */
    public final void selectTab(TabButton tab) {
        // Each tab is selected only if it is the given one, so exactly one ends up selected when
        // tab is one of the three.
        tabAll.setSelected(tabAll.equals(tab));
        tabOpen.setSelected(tabOpen.equals(tab));
        tabDone.setSelected(tabDone.equals(tab));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(EditDurableChecklistNote.this);

        if (tabAll.equals(tab)) {

            // On the all tab the add controls show when always_show_addbox is set or the screen is
            // not portrait; even then, the mic and priority buttons can each be hidden by their
            // own preference.
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("always_show_addbox", false)
                    || getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {

                inputField.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.VISIBLE);

                if (prefs.getBoolean("chklst_hide_mic_button", false)) {
                    voiceButton.setVisibility(View.GONE);
                } else {
                    voiceButton.setVisibility(View.VISIBLE);
                }

                if (prefs.getBoolean("chklst_hide_priority_button", false)) {
                    priorityButton.setVisibility(View.GONE);
                    colorIndicator.setVisibility(View.GONE);
                } else {
                    priorityButton.setVisibility(View.VISIBLE);
                    colorIndicator.setVisibility(View.VISIBLE);
                }
            } else {
                inputField.setVisibility(View.GONE);
                addButton.setVisibility(View.GONE);
                voiceButton.setVisibility(View.GONE);
                priorityButton.setVisibility(View.GONE);
                colorIndicator.setVisibility(View.GONE);
            }

            // Keeping the screen on belongs only to the open tab, so it is cleared here.
            if (listView != null) {
                listView.setKeepScreenOn(false);
            }
        }
        // The open and done tabs never show the add controls. The open tab also keeps the screen
        // on when keep_on_while_shopping is set.
        if (tabOpen.equals(tab)) {
            inputField.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            voiceButton.setVisibility(View.GONE);
            priorityButton.setVisibility(View.GONE);
            colorIndicator.setVisibility(View.GONE);

            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("keep_on_while_shopping", false)) {
                listView.setKeepScreenOn(true);
            }

        }
        if (tabDone.equals(tab)) {
            inputField.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            voiceButton.setVisibility(View.GONE);
            priorityButton.setVisibility(View.GONE);
            colorIndicator.setVisibility(View.GONE);

            if (listView != null) {
                listView.setKeepScreenOn(false);
            }
        }

        // Cursor neu laden und ListView mit neuem Cursor verbinden
        renewItemCursor();

        // The adapter is created on the first selectTab only; later calls swap in the new cursor.
        if (listView.getAdapter() == null) {
            // The row height comes from checklist_row_size in dp (default "50") and is converted
            // to pixels.
            final int chkRowSize = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getString(
                    "checklist_row_size", "50"));
            ChecklistAdapter listViewAdapter = new ChecklistAdapter(this, R.layout.edit_checklist_screen_row, itemCursor);
            listViewAdapter.dragEnabled = false;
            listViewAdapter.emptyText = null;
            // This default is overridden below by the strikeout_done_chklst_items preference.
            listViewAdapter.strikeoutDone = true;
            listViewAdapter.rowHeight = DisplayUtil.dpToPx(this, chkRowSize);
            // Drag reordering is turned on only when getSortOrder returns 10.
            if (getSortOrder() == 10) {
                listViewAdapter.dragEnabled = true;
            }
            listViewAdapter.itemListener = new ColumnLabels(this);
            listViewAdapter.strikeoutDone = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                    "strikeout_done_chklst_items", true);
            listView.setAdapter(listViewAdapter);
        } else {
            // The adapter's old cursor is fetched before changeCursor so it can be closed
            // afterwards, unless it is already closed.
            Cursor cursor = ((CursorAdapter) listView.getAdapter()).getCursor();
            ((CursorAdapter) listView.getAdapter()).changeCursor(itemCursor);
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Handles the move entry added in onCreateContextMenu by offering a list of target states for
     * the long-pressed item; info.id is the adapter's row id and is used as the item id. Other
     * entries go to the superclass.
     */
    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        if (item.getItemId() == R.string.editchecklist_contextmenu_move) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, 0);
            builder.setTitle(R.string.editchecklist_contextmenu_move);
            // Items 0, 1 and 2 set the state to -1, 0 and 1.
            builder.setItems(R.array.da_checklist_move, (dialog, which) -> setItemChecked(which - 1, info.id));
            Dialog alert = builder.create();

            alert.show();
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * When licenseChecker.isPro() is false, the activity finishes right after the superclass
     * setup. Otherwise it binds and labels the three tabs and selects one of them. After a restart
     * it uses the saved selected_tab. On a fresh start it uses the selected_durchklist_tab
     * preference, where -1 means reuse last_selected_durchklist_tab, which onPause writes. Values
     * 1 and 2 pick open and done, and any other value picks all.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!licenseChecker.isPro()) {
            // EditChecklistNote.onCreate has shown the Pro hint.
            finish();
            return;
        }

        tabAll = (TabButton) findViewById(R.id.edit_durablechecklist_screen_tab_all);
        tabOpen = (TabButton) findViewById(R.id.edit_durablechecklist_screen_tab_open);
        tabDone = (TabButton) findViewById(R.id.edit_durablechecklist_screen_tab_done);

        // Tab "Alle"
        tabAll.setText(getText(R.string.general_all).toString());
        tabAll.setCompoundIcon(R.drawable.checkbox_medium_both);
        tabAll.setCompoundIconSize(24);

        // Tab "Aktiv"
        tabOpen.setText(getText(R.string.general_open).toString());
        tabOpen.setCompoundIcon(R.drawable.checkbox_medium_unchecked);
        tabOpen.setCompoundIconSize(24);

        // Tab "Archiv"
        tabDone.setText(getText(R.string.general_done).toString());
        tabDone.setCompoundIcon(R.drawable.checkbox_medium_checked);
        tabDone.setCompoundIconSize(24);

        // Listener
        tabAll.setOnClickListener(v -> selectTab(tabAll));
        tabOpen.setOnClickListener(v -> selectTab(tabOpen));
        tabDone.setOnClickListener(v -> selectTab(tabDone));

        if (savedInstanceState != null && savedInstanceState.containsKey("selected_tab")) {
            // Activity-Restart
            int originallySelectedTab = savedInstanceState.getInt("selected_tab");
            if (originallySelectedTab == 1) {
                selectTab(tabOpen);
            } else if (originallySelectedTab == 2) {
                selectTab(tabDone);
            } else {
                selectTab(tabAll);
            }
        } else {
            // Frischer Activity-Start
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // This preference is stored as a string; the default "-1" falls through to the last
            // tab, which itself defaults to 0 (all).
            int selectedTabAtStart = Integer.valueOf(prefs.getString("selected_durchklist_tab", "-1"));
            if (selectedTabAtStart == -1) {
                selectedTabAtStart = prefs.getInt("last_selected_durchklist_tab", 0);
            }
            if (selectedTabAtStart == 1) {
                selectTab(tabOpen);
            } else if (selectedTabAtStart == 2) {
                selectTab(tabDone);
            } else {
                selectTab(tabAll);
            }
        }

        listView.setOnItemClickListener(new ChecklistItemClickListener(this, (byte) 1));

        HashMap helpTexts = HelpScreen.helpTexts;
        // The help text is posted one second later and goes through HelpScreen.showOnce.
        new Handler().postDelayed(() -> HelpScreen.showOnce(this, R.raw.help_text_edititem), 1000L);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu,
     * android.view.View, android.view.ContextMenu.ContextMenuInfo)
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The move entry is offered only when the note is editable.
        if (!readOnly) {
            menu.add(0, R.string.editchecklist_contextmenu_move, 1, R.string.editchecklist_contextmenu_move);
        }
    }

    /**
     * Dialog 3 is built once with the full label array, and onPrepareDialog replaces its list
     * adapter before each showing. Unknown ids go to the superclass.
     */
    @Override
    public final Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 3:
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this, 0);
                builder2.setTitle(R.string.delete_all);
                // The clicked label sets every shown item to -1 (deselect), 0 (select) or 1 (done).
                builder2.setItems(R.array.da_checklist_move, (d, which) -> {
                    // The label is read from the dialog's current adapter and matched by text,
                    // because its position depends on the tab that was selected when the dialog
                    // was prepared.
                    String item = (String) ((AlertDialog) d).getListView().getAdapter().getItem(which);
                    if (getString(R.string.general_deselect).equals(item)) {
                        setAllItemsChecked(-1);
                    }
                    if (getString(R.string.general_select).equals(item)) {
                        setAllItemsChecked(0);
                    }
                    if (getString(R.string.general_mark_done).equals(item)) {
                        setAllItemsChecked(1);
                    }
                });
                dialog = builder2.create();
                break;

            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // The handler's items are added before the superclass adds its own.
        addMenuItem(menuActions, menu, menuHandler);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        // Clears keep-screen-on and closes the item cursor before the superclass tears down.
        if (listView != null) {
            listView.setKeepScreenOn(false);
        }

        if (itemCursor != null && !itemCursor.isClosed()) {
            itemCursor.close();
        }
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The delete_all item id is routed to the menu handler instead of the superclass.
        if (item.getItemId() == R.string.delete_all) {
            menuHandler.onCheckAction();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        // Keep-screen-on is cleared on leaving; onResume sets it again for the open tab.
        if (listView != null) {
            listView.setKeepScreenOn(false);
        }

        // The current tab is stored synchronously with commit, so the next fresh start can restore
        // it.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt("last_selected_durchklist_tab", getSelectedTab());
        editor.commit();
        super.onPause();
    }

    /**
     * Fills dialog 3 with only the actions that match the tab: select always, deselect on the all
     * and done tabs, and mark done on the all and open tabs. Example: on the open tab the list is
     * select, then mark done.
     */
    @Override
    public final void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 3:
                String[] labelArray;
                ArrayList<String> labels = new ArrayList<String>();

                labels.add(getString(R.string.general_select));
                if (tabAll.selectedState || tabDone.selectedState) {
                    labels.add(getString(R.string.general_deselect));
                }
                if (tabAll.selectedState || tabOpen.selectedState) {
                    labels.add(getString(R.string.general_mark_done));
                }
                labelArray = labels.toArray(new String[] {});
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labelArray);
                ((AlertDialog) dialog).getListView().setAdapter(adapter);
                break;
            default:
                super.onPrepareDialog(id, dialog);
        }
    }

    @Override
    public final void onResume() {
        // Sonderbehandlung: Einkaufsliste --> wenn Status "an", dann Bildschirm-Strom per API-Flag am Laufen halten
        if (getSelectedTab() == 1
                && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("keep_on_while_shopping", false)) {
            listView.setKeepScreenOn(true);
        }

        renewItemCursor();
        super.onResume();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate when the activity is recreated.
        outState.putInt("selected_tab", getSelectedTab());
        super.onSaveInstanceState(outState);
    }
}
