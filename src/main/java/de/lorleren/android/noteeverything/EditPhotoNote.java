/*
 * Shows a photo note whose image location is the note row's "data_uri" value. The activity is
 * available only in the pro version: otherwise a hint is shown and it closes. When the cursor
 * loads, loadImage shows the progress bar and posts a delayed start of a loader thread through
 * loadHandler. onPause drops the image and its path, so they are reloaded the next time the cursor
 * is loaded. Insert only records the given note URI and turns the intent into an edit of it; it
 * does not create a row.
 */
package de.lorleren.android.noteeverything;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import de.lorleren.android.noteeverything.util.AnalyticsHelper;

import unnamed.ActionMenuItem;
import unnamed.ChecklistUtils;
import unnamed.ClearDatabaseHolder;
import unnamed.ImageLoadTask;
import unnamed.LoadHandler;
import unnamed.NoteClickHandler;
import unnamed.ThreadStarter;

/**
 * Activity for displaying photo notes.
 */
public class EditPhotoNote extends EditTextNote {
    public static final int DEFAULT_MODE = 0;

    public ImageView imageView;

    public ProgressBar progressBar;

    /**
     * Set from the cursor in onCursorLoaded and reset to null in onPause.
     */
    public String imagePath = null;

    public final LoadHandler loadHandler = new LoadHandler(this, (byte) 1);

    @Override
    public final int getLayoutResId() {
        return R.layout.edit_photo;
    }

    @Override
    public final void onCursorLoaded(Cursor firstRow) {
        imagePath = noteCursor
                .getString(noteCursor.getColumnIndex("data_uri"));
        loadImage();
    }

    @Override
    public final boolean processIntent(Intent intent, String action) {
        if (Intent.ACTION_EDIT.equals(action)) {
            launchMode = 0;
            noteUri = intent.getData();
            return true;
        } else if (Intent.ACTION_INSERT.equals(action)) {
            launchMode = 1;
            AnalyticsHelper.getInstance().logNoteCreated(3);
            noteUri = intent.getData();
            setIntent(new Intent(Intent.ACTION_EDIT, intent.getData()));
            readOnly = false;
            return true;
        } else {
            finish();
            return false;
        }
    }

    public final void loadImage() {
        progressBar.setVisibility(View.VISIBLE);

        // A null or empty path starts no loader, and the progress bar set above is left showing.
        if ((imagePath != null) && (imagePath.length() > 0)) {
            // the loader thread is started after a short delay
            Thread thread = new Thread(new ImageLoadTask(this, (byte) 0));
            ThreadStarter starter = new ThreadStarter(thread, (byte) 0);
            // The thread is started 50 ms later on the handler, not right away.
            loadHandler.postDelayed(starter, 50L);
        }
    }

    // Menu
    public final ActionMenuItem cancelAction = new ActionMenuItem(this, (byte) 1);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a pro license, the hint dialog is shown and the activity closes before any views
        // are wired.
        if (!licenseChecker.isPro()) {
            ProHintDialog.showProHintDialog(this);
            finish();
            return;
        }

        ChecklistUtils.setInsetsListener(this, R.id.play, new NoteClickHandler(this, (byte) 0));
        ChecklistUtils.setInsetsListener(this, R.id.imageView, new NoteClickHandler(this, (byte) 1));
        ChecklistUtils.setInsetsListener(this, R.id.edit, new NoteClickHandler(this, (byte) 2));
        imageView = (ImageView) findViewById(R.id.imageView);
        progressBar = (ProgressBar) findViewById(R.id.loading_progress_bar);

        imageView.setOnClickListener(new ClearDatabaseHolder(this, (byte) 3));
    }

    @Override
    public final void onPause() {
        // The bitmap is released from the view when the activity pauses.
        imageView.setImageBitmap(null);
        imagePath = null;
        super.onPause();
    }

    @Override
    public final void onPrepareDialog(int id, Dialog dialog) {
        // nothing special here yet
    }

    @Override
    public final Dialog onCreateDialog(int id) {
        // The R.string.rotate id serves both as a dialog id, here an indeterminate spinner, and as
        // the menu item id for cancelAction.
        if (id == R.string.rotate) {
            ProgressDialog progressDlg = new ProgressDialog(this);
            progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDlg.setMessage(getText(R.string.import_in_progress));
            progressDlg.setIndeterminate(true);
            return progressDlg;
        } else {
            return super.onCreateDialog(id);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        addMenuItem(menuActions, menu, cancelAction);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.string.rotate) {
            cancelAction.invoke();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
