package de.lorleren.android.noteeverything;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import unnamed.AppStateHandler;
import unnamed.NoteShortcuts;
import unnamed.NoteStats;

public class EditGalleryNote extends EditTextNote {

    @Override
    public final int getLayoutResId() {
        return R.layout.edit_gallery_screen;
    }

    @Override
    public final boolean processIntent(Intent intent, String action) {
        boolean proceed = false;
        if (Intent.ACTION_EDIT.equals(action)) {
            launchMode = 0;
            noteUri = intent.getData();
            proceed = true;
        } else if (Intent.ACTION_INSERT.equals(action)) {
            // Unlike the checklist insert, the note URI already comes with the intent. The intent
            // is replaced by an edit intent for the same URI, so later reads of getIntent see an
            // edit.
            launchMode = 1;
            NoteStats.instance.countNewNote(6);
            noteUri = intent.getData();
            setIntent(NoteShortcuts.createEditIntent(intent.getData()));
            readOnly = false;
            proceed = true;
        } else {
            finish();
            return proceed;
        }
        return proceed;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stops before the layout is used when the app state is not ready.
        if (!AppState.isReady()) {
            AppStateHandler.onNotReady(this);
            finish();
            return;
        }

        ImageView test = (ImageView)findViewById(R.id.edit_image_screen_imageview);

    }
}
