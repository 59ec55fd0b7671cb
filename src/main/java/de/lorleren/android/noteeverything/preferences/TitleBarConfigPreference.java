/*
 * Lists the title bar configuration of one view, named by the "extra_view" extra, from the
 * TitleBarConfig provider, and shows the optional "title" extra as the activity title. A missing
 * or empty view name ends the activity at once. The cursor lives as long as the activity and is
 * closed in onDestroy.
 */
package de.lorleren.android.noteeverything.preferences;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import de.lorleren.android.noteeverything.NEListActivity;
import de.lorleren.android.noteeverything.provider.TitleBarConfig;

import unnamed.PreferencesHelper;
import unnamed.TitleBarCursorAdapter;

public class TitleBarConfigPreference extends NEListActivity {
    public Cursor cursor;
    public PreferencesHelper helper;
    public String viewName;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        helper = new PreferencesHelper(this);

        Intent intent = this.getIntent();
        viewName = intent.getStringExtra("extra_view");
        if (viewName == null || viewName.length() == 0) {
            // Returning after finish skips the query, so cursor stays null, which the check in
            // onDestroy allows for.
            this.finish();
            return;
        }

        // The view name becomes the last path segment; for a view "notes" the query goes to
        // CONTENT_URI_VIEW followed by "/notes".
        Uri uri = Uri.withAppendedPath(TitleBarConfig.CONTENT_URI_VIEW, viewName);
        cursor = this.getContentResolver()
                .query(uri, null, null, null, null);

        this.attachAdapter(new TitleBarCursorAdapter(this, this, cursor));
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
    }

    @Override
    public final boolean hasToolbar() {
        return true;
    }

    @Override
    public final void onDestroy() {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        super.onDestroy();
    }

}
