/*
 * OK stores the time in picker.calendar as the note's reminder, broadcasts that the custom time is
 * set and sets RESULT_OK. Any other kind sets RESULT_CANCELED. Both finish the picker.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import de.lorleren.android.noteeverything.ReminderCreator;
import de.lorleren.android.noteeverything.TimePicker;

/** TimePicker's buttons, by kind: 0 OK sets the picked time as the note's reminder, 1 cancel. */
public final class ButtonClickListener implements View.OnClickListener {
    public final TimePicker picker;
    public final byte kind;

    public ButtonClickListener(TimePicker picker, byte kind) {
        this.picker = picker;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        TimePicker picker = this.picker;
        if (kind == 0) {
            ReminderCreator.changeReminder(picker, picker.noteUri, picker.calendar.getTimeInMillis());
            // The broadcast carries the note's uri as data, so a receiver can tell which note got
            // the reminder.
            Intent done = new Intent("de.lorleren.android.noteeverything.custom_time_reminder_done");
            done.setData(picker.noteUri);
            picker.sendBroadcast(done);
            picker.setResult(Activity.RESULT_OK);
        } else {
            picker.setResult(Activity.RESULT_CANCELED);
        }
        // setResult runs before finish in both branches, so the caller gets the result.
        picker.finish();
    }
}
