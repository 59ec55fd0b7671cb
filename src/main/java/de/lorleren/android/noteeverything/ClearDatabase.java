/*
 * Screen that shows the clear-database layout with its toolbar and passes clicks on the clear
 * button to a ClearDatabaseHolder built from this activity and selector 2.
 */
package de.lorleren.android.noteeverything;

import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import unnamed.ClearDatabaseHolder;

/**
 * This activity clears the database.
 *
 */
public class ClearDatabase extends NEActivity {

    @Override
    public final void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // The layout must be set before the toolbar and button lookups, because both search it.
        setContentView( R.layout.clearbase );
        setToolbar((Toolbar) findViewById(R.id.toolbar));

        final Button clearButton = findViewById(R.id.clearbase_button);
        clearButton.setOnClickListener(new ClearDatabaseHolder(this, (byte)2));
    }
}
