/*
 * Opens a date or time dialog for TimePicker that starts from its calendar; the chosen values are
 * written back into that same Calendar, and refreshDisplay redraws the fields.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.view.View;

import java.util.Calendar;

import de.lorleren.android.noteeverything.TimePicker;

/** TimePicker's fields, by kind: 0 picks the day, 1 the time of day; both refresh the display. */
public final class PickerClickListener implements View.OnClickListener {
    public final TimePicker picker;
    public final byte kind;

    public PickerClickListener(TimePicker picker, byte kind) {
        this.picker = picker;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        final TimePicker picker = this.picker;
        final Calendar c = picker.calendar;
        if (kind == 0) {
            new DatePickerDialog(picker, (v, year, month, day) -> {
                // Keeps the hour and minute; the month is zero-based, both as DatePickerDialog
                // reports it and as Calendar expects it.
                c.set(year, month, day);
                picker.refreshDisplay();
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
        } else {
            // The dialog follows the device's 24-hour setting; seconds are left as they were.
            new TimePickerDialog(picker, (v, hour, minute) -> {
                c.set(Calendar.HOUR_OF_DAY, hour);
                c.set(Calendar.MINUTE, minute);
                picker.refreshDisplay();
            }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), DateFormat.is24HourFormat(picker)).show();
        }
    }
}
