/*
 * Lets the user choose a reminder time for the note passed as intent data. The chosen moment is
 * held in a single Calendar, which onCreate restores from saved state or sets to five minutes
 * ahead. The date and time views pass their clicks to the two picker listeners. refreshDisplay
 * redraws the text and disables OK whenever the moment is not in the future, and
 * onSaveInstanceState writes the calendar's time back so it survives recreation.
 */
package de.lorleren.android.noteeverything;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;

import de.lorleren.android.noteeverything.util.DateFormatter;

import unnamed.ButtonClickListener;
import unnamed.PickerClickListener;

/**
 * Activity to pick date and time of a note to be reminded of the content
 */
public class TimePicker extends NEActivity
{

    /**
     * Holds the chosen moment; it is shared with the click listeners and saved under the key TIME.
     */
    public Calendar calendar;
    public Uri noteUri;

    public TextView startDateText;
    public TextView startTimeText;
    public TextView endDateText;
    public TextView endTimeText;
    public TextView pastWarningText;
    public Button okButton;
    public Button cancelButton;
    public DateFormatter formats;

    /**
     * A saved time of 0 is treated as no saved time.
     */
    public static final int UNSET_VALUE = 0;

    @Override
    public final void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.notes_list_picker );

        formats = new DateFormatter( this );

        final Intent i = getIntent();
        noteUri = i.getData();

        startDateText = (TextView) findViewById( R.id.picker_datetime_startdate );
        startTimeText = (TextView) findViewById( R.id.picker_datetime_starttime );
        endDateText = (TextView) findViewById( R.id.picker_datetime_enddate );
        endTimeText = (TextView) findViewById( R.id.picker_datetime_endtime );
        pastWarningText = (TextView) findViewById( R.id.picker_datetime_past_warning );
        okButton = (Button) findViewById( R.id.form_ok_button );
        cancelButton = (Button) findViewById( R.id.form_cancel_button );

        calendar = Calendar.getInstance();
        long reminderTime = UNSET_VALUE;

        if( savedInstanceState != null )
            reminderTime = savedInstanceState.getLong( "TIME" );

        // Without saved state the value stays 0 and the default applies, so at 10:00 the calendar
        // starts at 10:05.
        if( reminderTime == UNSET_VALUE )
        {
            calendar.setTimeInMillis( System.currentTimeMillis() );
            calendar.add( Calendar.MINUTE, 5 );
        }
        else
            calendar.setTimeInMillis( reminderTime );

        setTitle( R.string.menu_select_reminder );

        /* define actions on click */
        startDateText.setOnClickListener( dateClickListener );
        // The listener fields are set by field initializers, which run before onCreate, so they
        // are not null here; the start views share dateClickListener and the end views share
        // timeClickListener.
        startTimeText.setOnClickListener( dateClickListener );
        endDateText.setOnClickListener( timeClickListener );
        endTimeText.setOnClickListener( timeClickListener );
        // OK and Cancel use the same listener class, told apart by the byte argument: 0 for OK, 1
        // for Cancel.
        okButton.setOnClickListener( new ButtonClickListener( this, (byte) 0 ) );
        cancelButton.setOnClickListener( new ButtonClickListener( this, (byte) 1 ) );

        // Called once so the views show the initial time and the OK button state matches it.
        refreshDisplay();
    }

    @Override
    public final void onSaveInstanceState( final Bundle outState )
    {
        super.onSaveInstanceState( outState );

        /* save our date and time for recreate */
        outState.putLong( "TIME", calendar.getTimeInMillis() );
    }

    /* handles clicks on the date views */
    public final PickerClickListener dateClickListener = new PickerClickListener( this, (byte) 0 );

    /* handles clicks on the time views */
    public final PickerClickListener timeClickListener = new PickerClickListener( this, (byte) 1 );

    /* refresh date and time views, warn if the time lies in the past */
    public final void refreshDisplay()
    {
        // The long date goes into startDateText and the formatted time into endDateText.
        startDateText.setText( formats.formatLongDate( calendar.getTime() ) );
        endDateText.setText( formats.formatTime( calendar.getTime() ) );

        // The warning and OK state are reset first, so a time moved back into the future clears an
        // earlier warning.
        pastWarningText.setVisibility( View.INVISIBLE );
        okButton.setEnabled( true );

        // The test uses <=, so a time equal to the current millisecond already counts as past and
        // blocks OK.
        if( calendar.getTimeInMillis() <= System.currentTimeMillis() )
        {
            pastWarningText.setVisibility( View.VISIBLE );
            okButton.setEnabled( false );
        }
    }

}
