/*
 * Shows a gallery note's image on an edit screen built on EditTextNote. For both edit and insert,
 * processIntent takes the note URI from the intent. Insert also logs the creation and rewrites the
 * intent to ACTION_EDIT. The image is set from the data_uri column once the note cursor is loaded.
 */
package de.lorleren.android.noteeverything;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import de.lorleren.android.noteeverything.util.AnalyticsHelper;

public class EditGalleryNote extends EditTextNote {

    @Override
    public final int getLayoutResId() {
        return R.layout.edit_gallery_screen;
    }

    /** Shows the note's image. */
    @Override
    public final void onCursorLoaded(Cursor firstRow) {
        // A null data_uri leaves the image view empty instead of parsing a null string.
        String dataUri = firstRow.getString(firstRow.getColumnIndex("data_uri"));
        ((ImageView) findViewById(R.id.edit_image_screen_imageview)).setImageURI(dataUri == null ? null : Uri.parse(dataUri));
    }

    @Override
    public final boolean processIntent(Intent intent, String action) {
        boolean proceed = false;
        if (Intent.ACTION_EDIT.equals(action)) {
            launchMode = 0;
            noteUri = intent.getData();
            proceed = true;
        } else if (Intent.ACTION_INSERT.equals(action)) {
            launchMode = 1;
            AnalyticsHelper.getInstance().logNoteCreated(6);
            noteUri = intent.getData();
            // After this rewrite, a later read of getIntent sees an edit of the same note rather
            // than a new insert.
            setIntent(new Intent(Intent.ACTION_EDIT, intent.getData()));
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

        // Stops before the layout is used without Pro.
        if (!licenseChecker.isPro()) {
            ProHintDialog.showProHintDialog(this);
            finish();
            return;
        }

        ImageView test = (ImageView)findViewById(R.id.edit_image_screen_imageview);

    }
}
