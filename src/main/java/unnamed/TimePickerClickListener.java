/*
 * Handles a confirming click. It saves the picker's current input mode to default shared
 * preferences, copies the picked hour and minute into the owner's TimePicker calendar, and
 * refreshes that display.
 */
package unnamed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.material.timepicker.MaterialTimePicker;

import de.lorleren.android.noteeverything.TimePicker;

public final class TimePickerClickListener implements View.OnClickListener {
    public final PickerClickListener owner;
    public final MaterialTimePicker picker;

    public TimePickerClickListener(PickerClickListener launcher, MaterialTimePicker picker) {
        this.owner = launcher;
        this.picker = picker;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        TimePicker timePicker = this.owner.picker;
        // The owner's TimePicker serves as the Context for the default preferences.
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(timePicker);
        SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        MaterialTimePicker picker = this.picker;
        // apply saves the mode asynchronously without waiting for the write.
        edit.putInt("last_used_time_picker_mode", picker.getInputMode()).apply();
        // Fields 11 and 12 are Calendar.HOUR_OF_DAY and Calendar.MINUTE; % 24 keeps the hour in
        // 0-23, so 24 becomes 0.
        timePicker.calendar.set(11, picker.getHour() % 24);
        timePicker.calendar.set(12, picker.getMinute());
        timePicker.refreshDisplay();
    }
}
