package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.lorleren.android.noteeverything.ui.reminder.AlarmActivity;

/**
 * Kind 0: a snoozed reminder got its new time (custom_time_reminder_done) and its alarm dialog goes,
 * leaving the new alarm in place.
 */
public final class TaggedReceiver extends BroadcastReceiver {
    public final AlarmActivity activity;
    public final byte kind;

    public TaggedReceiver(AlarmActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (activity.getIntent().getData() != null && activity.getIntent().getData().equals(intent.getData())) {
            activity.dismissNotification(false);
        }
    }
}
