/*
 * Creates a video note and hands the recording to a video capture app. onCreate inserts a note row
 * of type 8, reserves a .3gp file in the app data directory, stores that file's FileProvider URI
 * on the note as data_uri, and starts the capture intent. onActivityResult copies the returned
 * video into that file if needed and opens EditVideoNote on the note, or deletes the note when
 * capture is cancelled or copying fails. onSaveInstanceState keeps the note URI, file URI and
 * start time, so a recreated activity goes on waiting for the result instead of inserting a second
 * note.
 */
package de.lorleren.android.noteeverything;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import unnamed.AppLogger;
import unnamed.NotesProviderContract;
import de.lorleren.android.noteeverything.util.FileUtil;

/**
 * Video activity
 */
public class TakeVideo extends NEActivity
{
    /**
     * Content URI of the file the video should end up in; set once the file is reserved and
     * restored from saved state on recreation.
     */
    public Uri fileUri = null;
    public long startTime = 0L;

    public Uri noteUri;

    @Override
    public final void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        final Intent intent = getIntent();

        startTime = System.currentTimeMillis();

        // The capture.started flag is only written by onSaveInstanceState, so its presence means
        // the note and file were created before the activity was recreated.
        if( savedInstanceState != null && savedInstanceState.getBoolean( "capture.started" ) )
        {
            noteUri = (Uri) savedInstanceState.getParcelable( "capture.note_uri" );
            startTime = savedInstanceState.getLong( "capture.start_time" );
            fileUri = Uri.parse( savedInstanceState.getString( "capture.filename" ) );
        }
        else
        {
            final ContentValues contentValues = new ContentValues();
            contentValues.put( "type", 8 );
            contentValues.put( "folder", getFolderName( intent ) );

            // The inserted row's URI names the note for every later update and delete, and for the
            // EditVideoNote launch.
            noteUri = getContentResolver().insert( NotesProviderContract.NOTES_URI, contentValues );

            try
            {
                final File storageDirectory = FileUtil.getAppDataDir( this, 8, true );
                // The file name embeds the second path segment of the note URI, so a note URI with
                // path /notes/42 gives video42.3gp.
                File preferredOutputFile =
                    new File( storageDirectory, "video" + noteUri.getPathSegments().get( 1 ) + ".3gp" );

                // An existing file with that name is not overwritten; a uniquely named temp file
                // in the same directory is used instead.
                if( preferredOutputFile.exists() )
                    preferredOutputFile = File.createTempFile( "video", ".3gp", storageDirectory );

                // The capture app receives this FileProvider URI rather than a file path, and the
                // grant flags below cover it.
                fileUri = FileProvider.getUriForFile( this, "de.lorleren.android.noteeverything.files", preferredOutputFile );

                contentValues.clear();
                contentValues.put( "data_uri", fileUri.toString() );
                getContentResolver().update( noteUri, contentValues, null, null );

                final Intent i = new Intent();
                i.setAction( MediaStore.ACTION_VIDEO_CAPTURE );
                i.addCategory( Intent.CATEGORY_DEFAULT );
                i.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
                i.addFlags( Intent.FLAG_GRANT_WRITE_URI_PERMISSION );

                // The output location is only passed from Android 11 on; on older versions any URI
                // the capture app returns is copied into fileUri after the result arrives.
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R )
                {
                    i.putExtra( MediaStore.EXTRA_OUTPUT, fileUri );
                }

                startActivityForResult( i, R.id.activity_video );
            }
            catch( Exception e )
            {
                // A failure here would leave an empty note behind, so the note is deleted before
                // the activity closes.
                AppLogger.instance.error( e );
                Toast.makeText( this, R.string.message_error_video, Toast.LENGTH_LONG ).show();
                getContentResolver().delete( noteUri, null, null );
                finish();
            }
        }
    }

    @Override
    public final void onActivityResult( final int requestCode, final int resultCode, final Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );

        if( data != null )
            //noinspection ResultOfMethodCallIgnored
            data.getData();

        if( requestCode == R.id.activity_video )
        {
            if( resultCode == RESULT_OK )
            {
                // A copy is only made when the capture app returned a URI other than the reserved
                // file; if it returned no URI or fileUri itself, the file is used as it is.
                if( data != null && data.getData() != null && !data.getData().equals( fileUri ) )
                {
                    try
                    {
                        final InputStream in = getContentResolver().openInputStream( data.getData() );
                        final OutputStream out;
                        try
                        {
                            final ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor( fileUri, "w" );
                            out = new FileOutputStream( pfd.getFileDescriptor() );
                        }
                        catch( Exception e )
                        {
                            // If the output cannot be opened, the input opened above is closed
                            // here and the exception is rethrown to the outer handler.
                            if( in != null )
                                in.close();
                            throw e;
                        }
                        FileUtil.copy( in, out, true, true );
                    }
                    catch( Exception e )
                    {
                        AppLogger.instance.error( e );

                        // A failed copy removes the note through its URI with direct_delete=true,
                        // as a cancelled capture does, and returns before the editor is started.
                        getContentResolver().delete( noteUri.buildUpon().appendQueryParameter( "direct_delete", "true" )
                            .build(), null, null );
                        finish();
                        return;
                    }
                }

                // ACTION_INSERT with the note URI opens the editor on the new note, and this
                // activity finishes once the editor is started.
                final Intent editVideoIntent = new Intent();
                editVideoIntent.setClass( this, EditVideoNote.class );
                editVideoIntent.setAction( Intent.ACTION_INSERT );
                editVideoIntent.setData( noteUri );

                startActivity( editVideoIntent );
                finish();
            }
            // Result codes other than OK and CANCELED leave the note and this activity as they
            // are.
            if( resultCode == RESULT_CANCELED )
            {
                getContentResolver().delete( noteUri.buildUpon().appendQueryParameter( "direct_delete", "true" )
                    .build(), null, null );
                finish();
            }
        }
    }

    @Override
    public final void onSaveInstanceState( final Bundle outState )
    {
        super.onSaveInstanceState( outState );

        // onCreate checks this flag to skip creating a new note after recreation.
        outState.putBoolean( "capture.started", true );
        outState.putParcelable( "capture.note_uri", noteUri );
        outState.putLong( "capture.start_time", startTime );
        outState.putString( "capture.filename", fileUri.toString() );
    }
}
