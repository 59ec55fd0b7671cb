package unnamed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import de.lorleren.android.noteeverything.TimePicker;

public final class TimePickerClickListener implements View.OnClickListener {
    public final TimePickerLauncher owner;
    public final com.google.android.material.timepicker.d picker;

    public TimePickerClickListener(TimePickerLauncher launcher, com.google.android.material.timepicker.d picker) {
        this.owner = launcher;
        this.picker = picker;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        TimePicker timePicker = this.owner.timePicker;
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(timePicker);
        SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        com.google.android.material.timepicker.d picker = this.picker;
        edit.putInt("last_used_time_picker_mode", picker.d0).apply();
        timePicker.calendar.set(11, picker.e0.b % 24);
        timePicker.calendar.set(12, picker.e0.c);
        timePicker.refreshDisplay();
    }
}
