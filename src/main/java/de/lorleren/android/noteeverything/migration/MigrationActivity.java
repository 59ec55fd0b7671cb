/*
 * Runs the move of notes away from file-path attachments. onCreate counts notes whose data_uri
 * starts with a slash. If there are none, or the query returns no cursor, it logs an analytics
 * event, enqueues MigrationWorker at step 1 and keeps the loading indicator showing; otherwise it
 * shows the content. A folder URI returned under request code 52334 is checked by updateState,
 * which enables the start button only for a complete, verified noteeverything folder.
 * MigrationEvents from the worker arrive on the main thread and drive the progress bar, the
 * progress text and the final switch to NoteEverything.
 */
package de.lorleren.android.noteeverything.migration;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import de.lorleren.android.noteeverything.NEActivity;
import de.lorleren.android.noteeverything.NoteEverything;
import de.lorleren.android.noteeverything.R;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.AnalyticsTracker;
import unnamed.DialogBuilder;
import unnamed.DialogClickListener;
import unnamed.MigrationClickListener;
import unnamed.MigrationEvent;
import unnamed.NotesProviderContract;
import unnamed.NotificationHelper;
import unnamed.SingleWorkRequest;
import unnamed.SingleWorkRequestBuilder;
import unnamed.TaggedWrapper;
import unnamed.VoiceNoteState;
import unnamed.WorkData;
import unnamed.WorkDataUtils;
import unnamed.WorkManagerHelper;
import unnamed.WorkRequestBuilder;
import org.greenrobot.eventbus.Subscribe;

/**
 * Lets the user pick the old storage folder and starts the migration
 */
public final class MigrationActivity extends NEActivity
{

    public static final int UNSET_VALUE = 0;

    public Button storageButton;
    public Button startButton;
    public ProgressBar progressBar;
    public TextView progressText;
    public TextView selectedText;
    public CircularProgressIndicator loading;
    public View content;

    /**
     * Decides which of the two help dialogs the menu item opens.
     */
    public boolean alreadyMigrated;

    /**
     * The folder the user picked; null means no selection, which keeps the start button disabled.
     */
    public Uri selectedUri;

    @Override
    public final void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_migration );

        final View storageButtonV = findViewById( R.id.migration_storage_request );
        storageButton = (Button) storageButtonV;

        final View startButtonV = findViewById( R.id.migration_start );
        startButton = (Button) startButtonV;

        final View progressBarV = findViewById( R.id.migration_progress_bar );
        progressBar = (ProgressBar) progressBarV;

        final View progressTextV = findViewById( R.id.migration_progress_text );
        progressText = (TextView) progressTextV;

        final View selectedTextV = findViewById( R.id.migration_selected_text );
        selectedText = (TextView) selectedTextV;

        final View contentViewV = findViewById( R.id.migration_content );
        content = contentViewV;

        final View loadingIndicatorV = findViewById( R.id.migration_loading );
        loading = (CircularProgressIndicator) loadingIndicatorV;

        final Toolbar toolbar = findViewById( R.id.toolbar_main );
        setSupportActionBar( toolbar );

        final TextView information1 = findViewById( R.id.migration_information1 );
        // The string is parsed as HTML and given LinkMovementMethod so its links can be tapped.
        information1.setText( Html.fromHtml( getString( R.string.migration_information2 ) ) );
        information1.setMovementMethod( LinkMovementMethod.getInstance() );

        // Both buttons use the same listener class, told apart by the byte argument: 0 for the
        // storage button, 1 for start.
        storageButton.setOnClickListener( new MigrationClickListener( this, (byte) 0 ) );
        startButton.setOnClickListener( new MigrationClickListener( this, (byte) 1 ) );

        final Context context = this;

        // notes whose attachments still point to a file path
        final Cursor photoNotes = context.getContentResolver()
            .query( NotesProviderContract.NOTES_URI, new String[]
                {
                    "_id", "data_uri"
                }, "data_uri LIKE ?", new String[]
                {
                    "/%"
                }, null );

        // LIKE '/%' matches data_uri values that begin with a slash, i.e. plain file paths; only
        // the row count is used and the cursor is closed straight away.
        boolean startMigration = false;
        if( photoNotes != null )
        {
            startMigration = photoNotes.getCount() > 0;
            photoNotes.close();
        }

        // With no path-based attachments, migration starts at once and the picker content stays
        // hidden behind the loading indicator.
        if( !startMigration )
        {
            final Bundle eventParams = new Bundle();
            AnalyticsTracker.instance.analytics.logEvent( eventParams, "migration_no_attachments" );

            // Both worker inputs, copyStorageFiles and exitOnFinish, are set to false.
            final LinkedHashMap<String, Object> inputValues = new LinkedHashMap<>();
            final Boolean disabled = Boolean.FALSE;
            inputValues.put( "copyStorageFiles", disabled );
            inputValues.put( "exitOnFinish", disabled );
            final WorkData input = new WorkData( inputValues );
            WorkDataUtils.validate( input );

            // The request input holds migrationStep 1, followed by the copyStorageFiles and
            // exitOnFinish entries from the validated input.
            final TaggedWrapper inputBuilder = new TaggedWrapper( (byte) 9 );
            ( (LinkedHashMap) inputBuilder.values ).put( "migrationStep", 1 );
            inputBuilder.putAll( input.values );

            WorkRequestBuilder migrationRequestBuilder = new SingleWorkRequestBuilder( MigrationWorker.class );
            migrationRequestBuilder.spec.input = inputBuilder.build();
            SingleWorkRequest migrationRequest = (SingleWorkRequest) migrationRequestBuilder.build();
            // Enqueued under the fixed unique name MigrationWorker, which identifies this work
            // across launches of the activity.
            WorkManagerHelper.getInstance( context ).enqueueUnique( "MigrationWorker", migrationRequest );
        }
        else
        {
            loading.setVisibility( View.GONE );
            content.setVisibility( View.VISIBLE );
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // Runs on every resume so the selection text and start button match selectedUri.
        updateState();
    }

    @Override
    public final void onActivityResult( final int requestCode, final int resultCode, final Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );

        // Only an OK result for request 52334 keeps a selection; any other request code or result
        // clears it.
        if( requestCode == 52334 && resultCode == RESULT_OK )
            selectedUri = data.getData();
        else
            selectedUri = null;

        updateState();
    }

    public final void updateState()
    {
        if( selectedUri == null )
        {
            selectedText.setText( getString( R.string.migration_no_storage_selection ) );
            startButton.setEnabled( false );
        }
        else
        {
            // Checks run in order: the folder's app id must equal noteeverything ignoring case,
            // and a missing id fails; then the state must be both complete and verified; only then
            // is start enabled.
            final VoiceNoteState state = NotificationHelper.describe( this, selectedUri );
            final String appId = state.getAppId();
            // Locale.ROOT keeps the lowercasing independent of the device language.
            final String lowerAppId = appId != null ? appId.toLowerCase( Locale.ROOT ) : null;
            if( !Objects.equals( lowerAppId, "noteeverything" ) )
            {
                selectedText.setText( getString( R.string.migration_wrong_storage_selected ) );
                startButton.setEnabled( false );
            }
            else if( !state.isComplete() || !state.isVerified() )
            {
                selectedText.setText( getString( R.string.migration_bad_storage_selected ) );
                startButton.setEnabled( false );
            }
            else
            {
                selectedText.setText( getString( R.string.migration_good_storage_selected ) );
                startButton.setEnabled( true );
            }
        }
    }

    @Subscribe(
              threadMode = ThreadMode.MAIN)
    public final void onMigrationEvent( MigrationEvent event )
    {
        final int currentProgress = event.progress;
        final int newMax = event.max;

        progressBar.setMax( newMax );
        progressBar.setProgress( currentProgress );
        // A max of 0 makes the bar indeterminate; with max 10 and progress 3 it shows 30%.
        progressBar.setIndeterminate( newMax == 0 );
        progressText.setText( event.message );

        // On finish the bar becomes determinate and the selection is checked again; an exit
        // request is only acted on in events that are not marked finished.
        if( event.finished )
        {
            updateState();
            progressBar.setIndeterminate( false );
        }
        else
        {
            if( event.exitRequested )
            {
                // After an exit request the main NoteEverything screen is started and this
                // activity finishes.
                startActivity( new Intent( this, NoteEverything.class ) );
                finish();
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu( final Menu menu )
    {
        // The help item is added without an id and is recognised later by its title.
        if( menu != null )
            menu.add( R.string.menu_migration_help );

        return super.onCreateOptionsMenu( menu );
    }

    @Override
    public final boolean onOptionsItemSelected( final MenuItem item )
    {
        // Matching by title ties this check to the string added in onCreateOptionsMenu.
        if( Objects.equals( item.getTitle(), getString( R.string.menu_migration_help ) ) )
        {
            // Both dialogs use DialogClickListener on the positive button, told apart by byte 0
            // for start and 1 for finish; the negative button only closes the dialog.
            if( !alreadyMigrated )
            {
                AnalyticsTracker.instance.analytics.logEvent( null, "migration_help_requested" );

                final DialogBuilder dialog = new DialogBuilder( this, 0 );
                dialog.setTitle( R.string.title_migration_help );
                dialog.setPositiveButton( R.string.migration_start, new DialogClickListener( this, (byte) 0 ) );
                dialog.setNegativeButton( R.string.message_cancel, null );
                dialog.show();
            }
            else
            {
                final DialogBuilder dialog = new DialogBuilder( this, 0 );
                dialog.setTitle( R.string.title_migration_help_migrated );
                dialog.setPositiveButton( R.string.migration_finish, new DialogClickListener( this, (byte) 1 ) );
                dialog.setNegativeButton( R.string.message_cancel, null );
                dialog.show();
            }
            return true;
        }

        // Other menu items go to the default handling.
        return super.onOptionsItemSelected( item );
    }

}
