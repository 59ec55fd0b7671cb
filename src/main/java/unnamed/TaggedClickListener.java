package unnamed;

import android.content.Intent;
import android.view.View;

import de.lorleren.android.noteeverything.ReminderCreator;
import de.lorleren.android.noteeverything.ui.reminder.AlarmActivity;

/**
 * The buttons of a fired reminder, by kind: 0 snooze (ReminderCreator's list picks the new time),
 * 1 dismiss, 2 open the note, 3 edit the note; both open its editor, as the notes list does.
 */
public final class TaggedClickListener implements View.OnClickListener {
    public final AlarmActivity activity;
    public final byte kind;

    public TaggedClickListener(AlarmActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        AlarmActivity activity = this.activity;
        switch (kind) {
            case 0:
                // The dialog closes once the new time is set (custom_time_reminder_done).
                Intent snooze = new Intent("de.lorleren.android.noteeverything.custom_time_reminder", activity.getIntent().getData());
                snooze.setClass(activity, ReminderCreator.class);
                activity.startActivity(snooze);
                return;
            case 1:
                activity.dismissNotification(true);
                return;
            default:
                activity.startActivity(new Intent(Intent.ACTION_EDIT, activity.getIntent().getData()));
                activity.dismissNotification(true);
        }
    }
}
