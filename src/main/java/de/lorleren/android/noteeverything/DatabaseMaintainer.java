/*
 * Pro-only screen for backing up and restoring the notes database. onCreate attaches
 * ActivityHolder instances to the two buttons, and onActivityResult acts on the Uri that comes
 * back. Request code 1 runs a BackupTask on that Uri. Request code 2 checks that the chosen file
 * starts with the SQLite header, copies it over the database behind DBBackup.CONTENT_URI_NOTESDB,
 * and then ends the process.
 */
package de.lorleren.android.noteeverything;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.io.InputStream;
import java.io.OutputStream;

import unnamed.ActivityHolder;
import unnamed.AppLogger;
import unnamed.BackupTask;
import de.lorleren.android.noteeverything.provider.DBBackup;
import de.lorleren.android.noteeverything.util.FileUtil;

/**
 * This activity shows options for database maintenance. 
 *
 */
public class DatabaseMaintainer extends NEActivity {
	
	public Button backupButton;
	public Button restoreButton;

	@Override
	public final void onCreate( final Bundle savedInstanceState ){
		super.onCreate( savedInstanceState );

		// Without pro, the hint dialog is shown and the activity finishes before any layout is
		// set; the return stops the rest of onCreate from running.
		if( !licenseChecker.isPro() ){
			ProHintDialog.showProHintDialog( this );
			finish();
			return;
		}

        setContentView(R.layout.maintenance);
        setToolbar((Toolbar) findViewById(R.id.toolbar));

		backupButton = findViewById(R.id.backup_database_button);
		restoreButton = findViewById(R.id.restore_database_button);

		backupButton.setOnClickListener(new ActivityHolder(this, (byte)0));
		restoreButton.setOnClickListener(new ActivityHolder(this, (byte)1));
	}

	@Override
	public final void onActivityResult( final int requestCode, final int resultCode, final Intent data ){
		super.onActivityResult( requestCode, resultCode, data );
		// Cancelled or failed results are ignored for both request codes, so data is only read
		// when the result is RESULT_OK.
		if( resultCode != Activity.RESULT_OK )
			return;
		if( requestCode == 1 ){
			// The user has chosen a file to which should be backed up.
			// Start backup task.
			final BackupTask backupTask = new BackupTask( this );
			backupTask.execute( data.getData() );
			return;
		}
		if( requestCode == 2 ){
			final Uri importUri = data.getData();
			try{
				// Check whether it is a valid database.
				final InputStream testStream =
						getContentResolver().openInputStream( importUri );
				// SQLite database files begin with the text "SQLite format 3" followed by a zero
				// byte, so only the first 15 bytes are read and compared with that text.
				final byte[] buffer = new byte[15];
				testStream.read( buffer );
				final String header = new String( buffer );
				if( !header.equals( "SQLite format 3" ) ){
					// Its NOT an SQLite database
					testStream.close();
					Toast.makeText( this, R.string.doesnt_seem_to_be_a_database, Toast.LENGTH_LONG ).show();
					return;
				}
				testStream.close();

				// Now copy it
				final InputStream restoreStream =
						getContentResolver().openInputStream( importUri );
				// The source is opened a second time because the test stream was closed after its
				// header was read, so the copy starts again from the first byte.
				final OutputStream backupStream =
						getContentResolver().openOutputStream( DBBackup.CONTENT_URI_NOTESDB );
				FileUtil.copy(
						restoreStream,
						backupStream,
						true,
						true
				);

				Toast.makeText( this, R.string.database_restored, Toast.LENGTH_LONG ).show();
				// Force the database to be reopened.
				System.exit( 0 );

			}catch( Exception e ){
				// Any failure while opening, reading or copying ends up here; the exception
				// message fills the placeholder in the problem_restoring_database string, and the
				// process keeps running.
				AppLogger.instance.error( e );
				Toast.makeText(
						this,
						String.format( getText( R.string.problem_restoring_database ).toString(), e.getMessage() ),
						Toast.LENGTH_LONG
				).show();
			}
		}
	}

}
