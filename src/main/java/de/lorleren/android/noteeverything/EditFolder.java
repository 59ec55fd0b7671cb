/*
 * Lets the user enter a folder name, either for a new folder or, under ACTION_EDIT, with the field
 * preloaded from the folder named in the intent's data URI. The OK and cancel buttons are handled
 * by FolderButtonListener in modes 0 and 1, which work on this activity's public fields. A
 * NoteTextWatcher on the name field is tied to the OK button.
 */
package de.lorleren.android.noteeverything;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.TextKeyListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import de.lorleren.android.noteeverything.provider.Folders;
import de.lorleren.android.noteeverything.provider.NoteEverythingProvider;
import de.lorleren.android.noteeverything.util.EditTextHelper;

import unnamed.FolderButtonListener;
import unnamed.NoteTextWatcher;

public class EditFolder extends NEActivity {
    /**
     * Overwritten in onCreate with the intent's "folder" extra, which is null when the extra is
     * absent.
     */
    public String folderName = "\u25BA";
    public EditText nameEditor;
    /**
     * Stays null for a new folder; in edit mode it holds the folder taken from the data URI.
     */
    public String originalName = null;

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.folder_grid_activity_title);
        setContentView(R.layout.edit_folder);

        // get stuff
        View okButton = (Button)findViewById(R.id.btn_OK);
        View cancelButton = (Button)findViewById(R.id.btn_Cancel);
        nameEditor = (EditText)findViewById(R.id.folder_name);
        nameEditor.setHint(R.string.folder_hint);
        TextKeyListener t = EditTextHelper.getKeyListener(this);
        // The custom key listener is installed only when the helper returns one.
        if (t != null) {
            nameEditor.setKeyListener(t);
        }
        
        NoteTextWatcher textWatcher = new NoteTextWatcher(okButton, (byte)1);
        nameEditor.addTextChangedListener(textWatcher);

        Intent intent = getIntent();
        folderName = intent.getStringExtra("folder");

        // Mode editing existing one:
        if (Intent.ACTION_EDIT.equals(intent.getAction())) {
            setTitle(R.string.Folder_txt);
            originalName = NoteEverythingProvider.getFolderFromUri(intent.getData());
            if (originalName != null) {
                nameEditor.setText(Folders.getFoldername(this, originalName));
            }
        }

        okButton.setOnClickListener(new FolderButtonListener(this, (byte)0));

        cancelButton.setOnClickListener(new FolderButtonListener(this, (byte)1));
        // The keyboard is forced open, and the layout resizes around it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
