/*
 * Shows a video note through a thumbnail image, using the row's "data_uri" as the video path. The
 * activity is available only in the pro version: otherwise a hint is shown and it closes. When the
 * cursor loads, the progress bar is shown and, for a non-empty path, a VideoThumbnailLoader thread
 * is started 50 ms later through loadHandler. onPause drops the thumbnail and path until the next
 * load. Insert logs a type 8 note and turns the intent into an edit of the given URI.
 */
package de.lorleren.android.noteeverything;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import de.lorleren.android.noteeverything.util.AnalyticsHelper;

import unnamed.ChecklistUtils;
import unnamed.ClearDatabaseHolder;
import unnamed.EditVideoNoteListener;
import unnamed.LoadHandler;
import unnamed.ThreadStarter;
import unnamed.VideoThumbnailLoader;

/**
 * Activity for displaying video notes.
 */
public class EditVideoNote extends EditTextNote {
    public static final int DEFAULT_MODE = 0;

    public ImageView videoView;

    public ProgressBar progressBar;

    public String videoPath = null;

    public final LoadHandler loadHandler = new LoadHandler(this, (byte) 2);

    @Override
    public final int getLayoutResId() {
        return R.layout.edit_video;
    }

    @Override
    public final void onCursorLoaded(Cursor firstRow) {
        videoPath = noteCursor.getString(noteCursor
                .getColumnIndex("data_uri"));
        progressBar.setVisibility(View.VISIBLE);

        // A null or empty path starts no loader, and the progress bar stays visible.
        if ((videoPath != null) && (videoPath.length() > 0)) {
            // the loader thread is started after a short delay
            Thread thread = new Thread(new VideoThumbnailLoader(this, (byte) 0));
            ThreadStarter starter = new ThreadStarter(thread, (byte) 1);
            // The thread starts when the handler runs the posted starter, 50 ms later.
            loadHandler.postDelayed(starter, 50L);
        }
    }

    @Override
    public final boolean processIntent(Intent intent, String action) {
        if (Intent.ACTION_EDIT.equals(action)) {
            launchMode = 0;
            noteUri = intent.getData();
            return true;
        } else if (Intent.ACTION_INSERT.equals(action)) {
            launchMode = 1;
            AnalyticsHelper.getInstance().logNoteCreated(8);
            noteUri = intent.getData();
            setIntent(new Intent(Intent.ACTION_EDIT, intent.getData()));
            readOnly = false;
            return true;
        } else {
            finish();
            return false;
        }
    }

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

        ChecklistUtils.setInsetsListener(this, R.id.video_preview,
                new EditVideoNoteListener(this, (byte) 0));
        ChecklistUtils.setInsetsListener(this, R.id.edit,
                new EditVideoNoteListener(this, (byte) 1));
        ChecklistUtils.setInsetsListener(this, R.id.play,
                new EditVideoNoteListener(this, (byte) 2));
        // The thumbnail view is the layout's R.id.imageView, not the R.id.video_preview wired
        // above.
        videoView = (ImageView) findViewById(R.id.imageView);
        progressBar = (ProgressBar) findViewById(R.id.loading_progress_bar);

        ((ImageButton) findViewById(R.id.clear_button))
                .setOnClickListener(new ClearDatabaseHolder(this, (byte) 4));
    }

    @Override
    public final void onPause() {
        // The thumbnail is released when paused; onCursorLoaded reads the path again on the next
        // load.
        videoView.setImageBitmap(null);
        videoPath = null;
        super.onPause();
    }


    @Override
    public final void onPrepareDialog(int id, Dialog dialog) {
        // nothing special here yet
    }
}
