/*
 * Activity for a checklist note, built on EditTextNote. noteUri is set by processIntent, either
 * from an edit intent or from a newly inserted note. onCreate looks up the views and queries the
 * items under noteUri/checklistitems into itemCursor. onCursorLoaded re-queries those items and
 * puts them into the list adapter, and addItem, the context menu and the options menu change them
 * through the content resolver. itemCursor belongs to this activity: each re-query closes the
 * previous cursor, and onDestroy closes the last one. updateProgress compares checked rows with
 * itemCursor's row count after each change.
 */
package de.lorleren.android.noteeverything;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.text.method.TextKeyListener;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import de.lorleren.android.noteeverything.speech.RecognitionSelection;

import androidx.core.view.ViewCompat;

import de.lorleren.android.noteeverything.provider.ChecklistItem;

import de.lorleren.android.noteeverything.util.AnalyticsHelper;
import de.lorleren.android.noteeverything.util.EditTextHelper;
import de.lorleren.android.noteeverything.view.ColorIndicator;
import de.lorleren.android.noteeverything.view.ExtAutoCompleteTextView;
import de.lorleren.android.noteeverything.view.ProgressStripView;
import de.lorleren.android.noteeverything.view.TouchInterceptor;

import unnamed.AppLogger;
import unnamed.CallbackHolder;
import unnamed.ChecklistAdapter;
import unnamed.ChecklistButtonListener;
import unnamed.ChecklistHolder;
import unnamed.ChecklistItemClickListener;
import unnamed.ChecklistNoteCallbacks;
import unnamed.ChecklistUtils;
import unnamed.ColumnLabels;
import unnamed.DisplayUtil;
import unnamed.NoteTextWatcher;
import unnamed.NotesProviderContract;
import unnamed.ReturnKeyListener;
import unnamed.SuggestionAdapter;

public class EditChecklistNote extends EditTextNote {

    /**
     * -1 means no priority has been chosen; addItem only writes a priority column when this
     * differs from -1.
     */
    public int priority = -1;

    public View addBox;
    public ExtAutoCompleteTextView inputField;
    public ListView listView;
    public ImageView addButton;
    public ImageView voiceButton;
    public ImageView priorityButton;
    public ColorIndicator colorIndicator;
    public ProgressStripView progressStrip;

    /**
     * Replaced by every renewItemCursor call, which closes the old cursor first; the list adapter
     * shows whichever cursor onCursorLoaded last handed it.
     */
    public Cursor itemCursor;

    /**
     * Bottom padding that updateListPadding gives either to the add box or to the list, depending
     * on whether the add box is visible.
     */
    public int addBoxPadding = 0;

    /**
     * Parsed from noteUri in onCreate and passed to the suggestion adapter in onResume.
     */
    public long noteId; // Id of the note. Needed by multiple methods.

    // Drop listener for drag/drop the elements in the list.
    public final CallbackHolder dropListener = new CallbackHolder(this, (byte)11);

    /**
     * The note's own chklst_sort_order wins, then the checklist_sortorder preference. Any value
     * outside ChecklistItem.SORT_ORDERS falls back to 0, so the result is always a valid index
     * into that array.
     */
    @Override
    public int getSortOrder() {
        // -1 marks "no order yet", which also covers a missing, closed or empty note cursor.
        int sortOrder = -1;
        if(noteCursor != null
            && !noteCursor.isClosed()
            && noteCursor.moveToFirst())
        {
            // A stored value of -1 in the note row falls through to the preference below.
            sortOrder = noteCursor.getInt(noteCursor.getColumnIndex("chklst_sort_order"));
        }
        // If the checklist has no specific sort order, use the default ordering
        if( sortOrder == -1 ){
            // Load sort order
            final SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(this);
            final String sortOrderString =
                    sharedPreferences.getString("checklist_sortorder", "0");
            // A preference string that is not a number makes parseInt throw a
            // NumberFormatException. A number outside the array, such as -5 or any value at or
            // above SORT_ORDERS.length, is replaced by 0 on the next line.
            sortOrder = Integer.parseInt(sortOrderString);
        }
        if( sortOrder < 0 || sortOrder >= ChecklistItem.SORT_ORDERS.length ) sortOrder = 0;
        return sortOrder;
    }

    @Override
    public final void onCursorLoaded( final Cursor cursor ){
        // The log text names a different method than the one it is written from.
        AppLogger.instance.debug( "EditChecklistNote.onResumeWithCursorExtraProcessing()" );

        // itemCursor is first set by renewItemCursor in onCreate, so a load before that point does
        // nothing.
        if( this.itemCursor == null ){
            // Nothing to load without an item cursor.
            return;
        }
        
        // Load the items of the list.
        renewItemCursor();

        // A missing adapter marks the first load; later loads only swap in the new cursor.
        if(listView.getAdapter() == null){
            // This is the initial load of the activity
            String rowSize = "50";
            // A row height of 50 is the default.
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // The preference holds a dp value as a string, for example "50", which dpToPx then
            // turns into pixels for the current screen.
            int rowHeight = Integer.valueOf( prefs.getString( "checklist_row_size", rowSize ));
            final ChecklistAdapter adapter = new ChecklistAdapter(
                this,
                R.layout.checklist_item_view,
                this.itemCursor
            );
            // dragEnabled and strikeoutDone get defaults here and are overwritten below: drag by
            // the sort-order check, strikeout by the strikeout_done_chklst_items preference.
            adapter.dragEnabled = false;
            adapter.emptyText = null;
            adapter.strikeoutDone = true;
            adapter.rowHeight = DisplayUtil.dpToPx(this, rowHeight);
            // Order 10 is the same value onCreate checks before it registers the drop listener, so
            // dragging rows and dropping them are switched on together.
            if( getSortOrder() == 10 ){
                // Enable dragging of checklist items for the custom sort order.
                adapter.dragEnabled = true;
            }
            adapter.itemListener = new ColumnLabels(this);
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            adapter.strikeoutDone = preferences.getBoolean( "strikeout_done_chklst_items", true );
            adapter.textSize = Float.parseFloat(
                    preferences.getString( "text_size", "18")
            );
            this.listView.setAdapter(adapter);
        }else{
            // The old cursor is usually the one renewItemCursor has just closed; the isClosed
            // check stops it from being closed twice.
            final Cursor oldCursor = ((CursorAdapter)this.listView.getAdapter()).getCursor();
            ((CursorAdapter)this.listView.getAdapter()).changeCursor(itemCursor);
            if( oldCursor != null && !oldCursor.isClosed() )
                oldCursor.close();
        }

        // The progress maximum comes from the fresh itemCursor, so it must run after the cursor
        // swap.
        updateProgress();
    }

    @Override
    public boolean processIntent(final Intent intent, final String action){
        AppLogger.instance.debug("EditChecklistNote.processIntent(" + action + ")");
        // The intent is inspected by action; any action other than edit or insert ends the
        // activity and returns false.
        if(Intent.ACTION_EDIT.equals(action)){
            // Edit checklist content

            // Ensure that edit mode is set to view mode.
            launchMode = 0;

            noteUri = intent.getData();
            return true;
        }else if(Intent.ACTION_INSERT.equals(action)){
            // Insert a new note.
            launchMode = 1;

            final ContentValues values = new ContentValues();
            // Type 4 is the same code that is reported to logNoteCreated on the next lines.
            values.put("type", Integer.valueOf(4));
            values.put("folder", getFolderName(intent));
            noteUri = getContentResolver().insert(NotesProviderContract.CONTENT_URI, values);

            AnalyticsHelper.getInstance().logNoteCreated(4);

            // Proceed in edit mode.
            intent.setAction(Intent.ACTION_EDIT);
            intent.setData(noteUri);
            this.setIntent(intent);
            readOnly = false;

            // A failed insert leaves noteUri null; the activity finishes instead of working on a
            // missing note.
            if (noteUri == null) {
                finish();
                return false;
            }
            return true;
        }else {
            finish();
            return false;
        }
    }
    
    @Override
    public final void enableEditing()
    {
        super.enableEditing();
        // Both mode switches keep the input field in step with readOnly and re-run the visibility
        // check, because that check depends on readOnly.
        inputField.setReadOnly(false);
        updateAddBoxVisibility();
    }

    @Override
    public final void enableReadOnly()
    {
        super.enableReadOnly();
        inputField.setReadOnly(true);
        updateAddBoxVisibility();
    }

    /**
     * Adds the input field text as a new unchecked item under noteUri and then clears the field.
     * For example, "milk \n" loses the trailing linefeed to become "milk " and is then trimmed to
     * "milk".
     */
    public final void addItem()
    {
        String text = inputField.getText().toString();
        if(text.length() <= 0){
            return;
        }
        // Remove a trailing linefeed
        if( text.endsWith( "\n" )){
            text = text.substring(0, text.length() - 1);
        }

        text = text.trim();

        final ContentValues values = new ContentValues();
        values.put("item_text", text);
        values.put("checked", Integer.valueOf(0));

        if( this.priority != -1 ){
            values.put( "priority", Integer.valueOf(this.priority) );
        }

        // Items live under the note Uri with the path segment checklistitems appended; the same
        // Uri is used for queries, edits and deletes.
        getContentResolver().insert(Uri.withAppendedPath(noteUri, "checklistitems"), values);

        // Update the note itself without values after adding an item.
        getContentResolver().update(noteUri, null, null, null);

        // Clearing the field readies it for the next item.
        inputField.setText("");

        updateProgress();
    }

    /**
     * Returns early while the views have not been looked up yet, since updateAddBoxVisibility may
     * run before any layout values exist.
     */
    public final void updateListPadding()
    {
        if( addBox == null || listView == null )
            return;
        if( addBox.getVisibility() == View.VISIBLE ){
            // The add box takes the bottom padding.
            ChecklistUtils.updatePadding( addBox, null, addBoxPadding );
            listView.setPadding(
                listView.getPaddingLeft(),
                listView.getPaddingTop(),
                listView.getPaddingRight(),
                0
            );
        }else{
            // The list takes the bottom padding.
            ChecklistUtils.updatePadding( addBox, null, 0 );
            listView.setPadding(
                listView.getPaddingLeft(),
                listView.getPaddingTop(),
                listView.getPaddingRight(),
                addBoxPadding
            );
        }
    }

    /**
     * Closes the current item cursor and queries a new one sorted by ChecklistItem.SORT_ORDERS at
     * getSortOrder's index, which is always in range. Only itemCursor is updated here;
     * onCursorLoaded hands the new cursor to the adapter.
     */
    public void renewItemCursor(){
        AppLogger.instance.debug( "EditChecklistNote.renewItemCursor()" );
        if( this.itemCursor != null && !this.itemCursor.isClosed() )
            this.itemCursor.close();
    
        this.itemCursor = getContentResolver().query(
            Uri.withAppendedPath( this.noteUri, "checklistitems"),
            null,
            null,
            null,
            ChecklistItem.SORT_ORDERS[this.getSortOrder()]
        );
    }

    public final void updateAddBoxVisibility()
    {
        // Java evaluates && before ||, so readOnly hides the box in any orientation. In landscape,
        // or in portrait with always_show_addbox on, the box is shown only while editing.
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT &&
                !PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                        "always_show_addbox", false ) || readOnly){
            // Hide the add box in portrait mode unless it should always be shown,
            // and in read only mode.
            addBox.setVisibility(View.GONE);
        }else{
            addBox.setVisibility(View.VISIBLE);
        }
        // Padding is recomputed after every visibility change so that the bottom space moves with
        // the box.
        updateListPadding();
    }
    
    /**
     * Sets the progress strip to the number of checked items out of all items. It needs a non-null
     * noteUri and itemCursor, because both are used without checks.
     */
    public void updateProgress(){
        int done = 0;
        final ContentResolver contentResolver = getContentResolver();
        // A COUNT(*) projection with checked=1 returns a single row whose first column is the
        // number of checked items.
        final Cursor countCursor = contentResolver.query(
            Uri.withAppendedPath(noteUri, "checklistitems"),
            new String[]{ "COUNT (*)" },
            "checked=?",
            new String[]{ String.valueOf(1) },
            null
        );

        if(countCursor.moveToFirst()){
            done = countCursor.getInt(0);
        }
        countCursor.close();

        // The maximum is the row count of itemCursor as of its last query, so items added since
        // then are counted only after the next re-query.
        progressStrip.setMaxValue(itemCursor.getCount());
        progressStrip.setProgressValue(done);
    }

    ////////////////////////////////
    // Nested elements

    public final ChecklistHolder addMenuAction = new ChecklistHolder(this, (byte)1);
    /**
     * These two actions are the entries onCreateOptionsMenu adds and the ones
     * onOptionsItemSelected runs for the add and clear menu ids.
     */
    public final ChecklistHolder clearMenuAction = new ChecklistHolder(this, (byte)0);

    ////////////////////////////////
    // Overrides

    @Override
    public int getLayoutResId() {
        // The layout must contain every view id that onCreate looks up.
        return R.layout.checklist_note;
    }
    
    @Override
    public final void onActivityResult( final int requestCode, final int resultCode, final Intent data ){

        AppLogger.instance.debug( "EditChecklistNote.onActivityResult()" );

        // Voice input takes two results: the data returned for 79156446 is forwarded unchanged to
        // RecognitionSelection, and that screen's answer comes back under 4387437 with the text in
        // the voicerecognition.result extra.
        if( requestCode == 79156446
                && resultCode == Activity.RESULT_OK ){
            data.setClass( this, RecognitionSelection.class );
            startActivityForResult( data, 4387437 );
        }

        String recognizedText = null;
        if( requestCode == 4387437 && resultCode == Activity.RESULT_OK )
            recognizedText = data.getStringExtra( "voicerecognition.result" );

        // The recognized text is appended with a trailing space so that the next dictation does
        // not run into it.
        if( recognizedText != null )
            inputField.append( recognizedText + " " );

        // The parent also sees every result, including both voice request codes.
        super.onActivityResult( requestCode, resultCode, data );
    }

    @Override
    public boolean onContextItemSelected( final MenuItem menuItem ){
        // menuInfo.id is the row id of the pressed list item, and each action below builds the
        // item Uri from it.
        final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)menuItem.getMenuInfo();
        final int itemId = menuItem.getItemId();
        if( itemId == R.string.edit_item ){
            final Intent editIntent = new Intent();
            editIntent.setAction( Intent.ACTION_EDIT );
            // The item editor saves its text to this Uri itself.
            editIntent.setClass( this, EditChecklistItem.class );
            editIntent.setData( ContentUris.withAppendedId(
                Uri.withAppendedPath( noteUri, "checklistitems" ),
                menuInfo.id
            ));
            startActivity(editIntent);
        }else if( itemId == R.string.delete_item ){
            // Delete item based on unique id.
            final ContentResolver resolver = getContentResolver();
            resolver.delete(
                    ContentUris.withAppendedId(
                        Uri.withAppendedPath( noteUri, "checklistitems" ),
                        // The id of the item is used to uniquely identify the selected
                        // item in the ListView.
                        menuInfo.id ),
                    null,
                    null
            );
            // A re-query plus updateProgress keeps the list and the strip in step with the deleted
            // row.
            itemCursor.requery();
            updateProgress();
        }else if( itemId == R.string.priority ){
            ColumnLabels.showItemDialog(
                this,
                ContentUris.withAppendedId(
                    Uri.withAppendedPath( noteUri, "checklistitems" ),
                    menuInfo.id
                )
            );
        }
        // Every branch falls through to the parent, whose result is returned.
        return super.onContextItemSelected( menuItem );
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Non-pro users see the hint dialog, and the activity finishes before any view setup.
        if(!licenseChecker.isPro()){
            ProHintDialog.showProHintDialog(this);
            finish();
            return;
        }

        final ChecklistNoteCallbacks notes = new ChecklistNoteCallbacks(this);

        // On API level R and above, the insets listener is attached to the parent of the list view
        // when that parent is a View, and to the list view itself otherwise.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ){
            View listViewInner = findViewById(R.id.list);
            if( listViewInner != null ){
                if( listViewInner instanceof View ){
                    final ViewParent parent = listViewInner.getParent();
                    View listView = parent instanceof View ? (View)parent : null;
                    if( listView == null )
                        listView = listViewInner;
                    ViewCompat.setOnApplyWindowInsetsListener(listView, notes);
                }else{
                    ViewCompat.setOnApplyWindowInsetsListener(listViewInner, notes);
                }
            }
        }

        listView = findViewById(android.R.id.list);

        inputField = findViewById(R.id.note);
        addButton = findViewById(R.id.add);
        voiceButton = findViewById(R.id.voiceadd);
        priorityButton = findViewById(R.id.priority_button);
        colorIndicator = findViewById(R.id.color_indicator);

        addBox = findViewById(R.id.addbox);
        progressStrip = findViewById(R.id.checked_items_progress_strip);

        // The strip runs from 0 to the item count that updateProgress sets.
        progressStrip.setMinValue(0);

        listView.setFastScrollEnabled(true);
        // Without clipping, rows can scroll into the bottom padding that updateListPadding
        // reserves.
        listView.setClipToPadding(false);

        // Register as drop listener to drag the items around.
        if (this.getSortOrder() == 10) {
            // Drag and drop only allowed in custom sort order.
            ((TouchInterceptor) this.listView).setDropListener(dropListener);
        }

        updateAddBoxVisibility();

        // noteUri is expected to be set by processIntent before this point; without it there are
        // no items to query, so the activity ends.
        if(noteUri == null){
            AppLogger.instance.error(new IllegalStateException(
                    "EditChecklistNote: mUri null after processIntent, action=" + getIntent().getAction()
            ));
            this.finish();
            return;
        }

        // Segment 1 of the path is taken as the note id, for example 42 in a Uri whose path is
        // /notes/42; a non-numeric segment makes parseLong throw.
        noteId = Long.parseLong(noteUri.getPathSegments().get(1));

        // This first query makes itemCursor non-null, so a later onCursorLoaded does not return
        // early.
        renewItemCursor();
        
        TextKeyListener keyListener = EditTextHelper.getKeyListener(this);
        this.inputField.setKeyListener(keyListener);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        if(sharedPreferences.getBoolean("scroll_checklist_on_type", true)){
            // The text watcher is only registered while scroll_checklist_on_type is true, which is
            // its default.
            this.inputField.addTextChangedListener(new NoteTextWatcher(this, (byte)0));
        }
        // Enter adds the typed item.
        this.inputField.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                addItem();
                return true;
            }
            // Enter key-up is consumed as well, so no line break reaches the field; other keys go
            // on to normal handling.
            return keyCode == KeyEvent.KEYCODE_ENTER;
        });
        // Notify when the user has hit return in the input field.
        this.inputField.setReturnKeyListener(new ReturnKeyListener( this, (byte)10 ));
        // Register a listener for inserted barcodes.
        this.inputField.setBarcodeInsertedListener(new ChecklistNoteCallbacks(this));

        // Buttons
        if(addButton != null){
            addButton.setOnClickListener( new ChecklistButtonListener(this, (byte)0 ));
        }
        // The mic button only appears when some installed activity handles
        // ACTION_RECOGNIZE_SPEECH, and the chklst_hide_mic_button preference can still hide it
        // below.
        if( getPackageManager().queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).size() != 0 ){
            voiceButton.setVisibility(View.VISIBLE);
            voiceButton.setOnClickListener(new ChecklistButtonListener(this, (byte)1 ));
        }else{
            voiceButton.setVisibility(View.GONE);
        }
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if( prefs.getBoolean( "chklst_hide_mic_button", false ))
            voiceButton.setVisibility(View.GONE);
        if( prefs.getBoolean("chklst_hide_priority_button", false ))
            priorityButton.setVisibility(View.GONE);
        priorityButton.setOnClickListener(new ChecklistButtonListener( this, (byte)2 ));
        // The indicator starts transparent whatever the note's color is.
        colorIndicator.setColor( Color.TRANSPARENT );

        listView.setOnItemClickListener(new ChecklistItemClickListener(this, (byte)0));
        // Registering this activity lets onCreateContextMenu build the long-press menu.
        listView.setOnCreateContextMenuListener( this );
    }

    @Override
    public void onCreateContextMenu( final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo ){
        // In read-only mode the menu stays empty, so no edit, priority or delete is offered.
        // Delete gets order 2 so that it sorts after the other two.
        if( !readOnly ){
            menu.add( 0, R.string.edit_item, 0, R.string.edit_item );
            menu.add( 0, R.string.priority, 0, R.string.priority );
            menu.add( 0, R.string.delete_item, 2, R.string.delete_item );
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The add and clear entries are added before the parent's entries, and true is always
        // returned so the menu is shown.
        addMenuItem(menuActions, menu, addMenuAction);
        addMenuItem(menuActions, menu, clearMenuAction);

        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Clean up cursors
        if( this.itemCursor != null && !this.itemCursor.isClosed() )
            this.itemCursor.close();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The menu ids are string resource ids, the same ones the context menu uses as item ids.
        final int itemId = item.getItemId();
        if(itemId == R.string.add_item){
            addMenuAction.execute();
            return true;
        }
        if(itemId == R.string.clear_checklist){
            clearMenuAction.execute();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause(){
        // The suggestion cursor is closed and the adapter detached on every pause; onResume builds
        // a new adapter, so the two calls must stay paired.
        if( inputField.getAdapter() != null && inputField.getAdapter() instanceof SuggestionAdapter ){
            // Close the cursor of the suggestion adapter.
            Cursor cursor = ((SuggestionAdapter)inputField.getAdapter()).getCursor();
            if( cursor != null && !cursor.isClosed() )
                cursor.close();
        }
        // Remove adapter from auto complete view while the activity is paused.
        inputField.setAdapter((SuggestionAdapter)null);
        super.onPause();
    }

    @Override
    public void onResume() {
        

        super.onResume();

        final ContentResolver resolver = getContentResolver();
        // This local cursor hides the itemCursor field. It holds only the suggestion columns in
        // the first sort order, belongs to the suggestion adapter, and is closed in onPause.
        final Cursor itemCursor = resolver.query(
                Uri.withAppendedPath( this.noteUri, "checklistitems" ),
                ChecklistItem.SUGGESTION_PROJECTION,
                null,
                null,
                ChecklistItem.SORT_ORDERS[0]
        );

        final ExtAutoCompleteTextView inputField = this.inputField;
        final long noteId = this.noteId;
        final SuggestionAdapter adapter = new SuggestionAdapter(this, itemCursor);
        adapter.note = this;
        // The adapter gets this activity and the note id parsed in onCreate, so onResume depends
        // on onCreate having finished with a valid noteUri.
        adapter.noteId = noteId;

        inputField.setAdapter(adapter);
    }

}
