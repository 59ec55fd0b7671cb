/*
 * Small editor for the text of one checklist item. An ACTION_EDIT intent supplies the item Uri,
 * and onCreate queries it to fill the field from the item_text column. saveItem is reached by
 * Enter or the save button; it writes the field back through the content resolver and closes the
 * screen. Discard closes the screen without writing.
 */
package de.lorleren.android.noteeverything;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.TextKeyListener;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import de.lorleren.android.noteeverything.util.EditTextHelper;

/** Activity to edit the text of a checklist item. */
public class EditChecklistItem extends NEActivity{

    public EditText itemText;
    /**
     * Stays null when the intent is not ACTION_EDIT or carries no data; saveItem then only
     * finishes without writing.
     */
    public Uri itemUri;

    @Override
    public final void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setTitle( R.string.edit_item );

        setContentView( R.layout.edititem );

        final Button saveButton = findViewById( R.id.btn_save );
        final Button discardButton = findViewById( R.id.btn_discard );
        this.itemText = findViewById( R.id.edititem_text );
        // The helper may return null, and the field then keeps its default key listener.
        TextKeyListener keyListener = EditTextHelper.getKeyListener(this);
        if( keyListener != null )
            this.itemText.setKeyListener( keyListener );
        // Enter saves the item.
        this.itemText.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                saveItem();
                return true;
            }
            // Key-up of Enter is also consumed, so no line break ever reaches the field; every
            // other key returns false and is handled normally.
            return keyCode == KeyEvent.KEYCODE_ENTER;
        });

        // Get the text of the item to edit.
        final Intent intent = getIntent();
        final String action = intent.getAction();
        if( Intent.ACTION_EDIT.equals( action ) ){
            this.itemUri = intent.getData();
            if( this.itemUri != null ){
                final Cursor cursor = getContentResolver().query(
                    this.itemUri,
                    null, null, null, null
                );
                // The field is filled only when the query yields exactly one row; zero or several
                // rows leave it empty, and any non-null cursor is closed either way.
                if( cursor != null && cursor.getCount() == 1 ){
                    cursor.moveToFirst();
                    this.itemText.setText(
                        cursor.getString(cursor.getColumnIndex("item_text"))
                    );
                }
                if( cursor != null ){
                    cursor.close();
                }
            }
        }

        saveButton.setOnClickListener(v -> saveItem());
        discardButton.setOnClickListener(v -> finish());

        // Always show the soft input panel and resize the layout for it.
        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE );

    }
    
    /**
     * Writes the current text back to the item at itemUri, if onCreate set one from the edit
     * intent, and then closes the activity.
     */
    public final void saveItem(){
        final ContentValues values = new ContentValues();
        // The whole field text replaces item_text, so an emptied field stores an empty string.
        values.put( "item_text", this.itemText.getText().toString() );
        if( this.itemUri != null )
            getContentResolver().update( this.itemUri, values, null, null );
        finish();
    }

}
