/*
 * Shows a reminder dialog for the note whose Uri is the intent data. onCreate finds the views,
 * attaches four tagged click listeners and calls loadReminder to fill the title and body from the
 * provider. It also registers reminderReceiver for the custom_time_reminder_done broadcast, and it
 * finishes when the intent has no data. onNewIntent swaps in the new intent and reloads, so one
 * dialog is reused. dismissNotification cancels the note's notification and possibly the group
 * summary, can send a clear broadcast, and closes the dialog.
 */
package de.lorleren.android.noteeverything.ui.reminder;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import de.lorleren.android.noteeverything.MultiReceiver;
import androidx.core.content.ContextCompat;

import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.markdown.InlineMarkdown;

import unnamed.ResumeHooks;
import unnamed.TaggedClickListener;
import unnamed.TaggedReceiver;

public class AlarmActivity extends Activity {
    public Button dismissButton;
    public Button snoozeButton;
    public Button editButton;
    public Button openButton;
    public Button actionButton;

    public TextView titleView;
    public TextView bodyView;

    /**
     * Registered in onCreate and unregistered in onDestroy; both steps must stay paired, or
     * unregisterReceiver throws for a receiver that was never registered.
     */
    public final TaggedReceiver reminderReceiver = new TaggedReceiver(this, (byte)0);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.alarmdialog);

        dismissButton = (Button) findViewById(R.id.dismissdialog);
        snoozeButton = (Button) findViewById(R.id.snooze);
        actionButton = (Button) findViewById(R.id.actionbtn);
        openButton = (Button) findViewById(R.id.btnOpen);
        editButton = (Button) findViewById(R.id.btnEdit);
        titleView = (TextView) findViewById(R.id.lbltxttitle);
        bodyView = (TextView) findViewById(R.id.lbltxttext);

        // actionButton gets no listener here; loadReminder makes it invisible.
        snoozeButton.setOnClickListener(new TaggedClickListener(this, (byte)0));

        dismissButton.setOnClickListener(new TaggedClickListener(this, (byte)1));

        openButton.setOnClickListener(new TaggedClickListener(this, (byte)2));

        editButton.setOnClickListener(new TaggedClickListener(this, (byte)3));

        // Must follow the findViewById calls, because loadReminder writes to these fields.
        loadReminder();

        IntentFilter intentFilter = new IntentFilter("de.lorleren.android.noteeverything.custom_time_reminder_done");
        try {
            intentFilter.addDataType("vnd.android.cursor.item/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            e.printStackTrace();
        }
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(this, reminderReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // The receiver is already registered, so finishing here still lets onDestroy unregister
        // it.
        if (getIntent().getData() == null) {
            finish();
        }
    }

    /**
     * Reads only the first row of the note's cursor. An empty cursor closes the dialog. A note
     * with encrypted set to 1 gets a disabled edit button and a lock icon instead of its text.
     */
    public final void loadReminder() {
        if (getIntent().getData() == null) {
            return;
        }

        Cursor query = getContentResolver().query(getIntent().getData(), null, null, null, null);
        boolean isPrivate = false;
        if (query != null) {
            if (!query.moveToFirst()) {
                finish();
                query.close();
                return;
            }

            if (query.getInt(query.getColumnIndex("encrypted")) == 1) {
                isPrivate = true;
            }

            titleView.setText(query.getString(query.getColumnIndex("title")));
            editButton.setEnabled(!isPrivate);

            int type = query.getInt(query.getColumnIndex("type"));
            // Types 2, 4 and 5 never show a body.
            if (type == 2 || type == 4 || type == 5) {
                bodyView.setVisibility(View.GONE);
                // Clearing the tag keeps the hastext check below from making the body visible
                // again after a reload.
                bodyView.setTag(null);
            } else {
                bodyView.setVisibility(View.VISIBLE);
                if (isPrivate) {
                    bodyView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock, 0, 0, 0);
                    bodyView.setText("");
                } else {
                    bodyView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    String text = query.getString(query.getColumnIndex("body"));
                    // The body text goes through InlineMarkdown.stripIfEnabled before display, and
                    // the tag marks that real text is present.
                    bodyView.setText(InlineMarkdown.stripIfEnabled(this, text));
                    bodyView.setTag("hastext");
                }
            }
            query.close();
        }

        if ("hastext".equals(bodyView.getTag())) {
            bodyView.setVisibility(View.VISIBLE);
        }

        openButton.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.VISIBLE);

        // INVISIBLE rather than GONE keeps the button's space in the layout.
        actionButton.setVisibility(View.INVISIBLE);
    }

    public final void dismissNotification(boolean clearAlarm) {
        // The last path segment must be numeric, or parseInt throws. The note's notification id is
        // the negated note id, so note 15 cancels id -15.
        int noteid = Integer.parseInt(getIntent().getData().getLastPathSegment());
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(noteid * -1);

        // Cancel the group summary once no other notification of its group is left
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
        String groupKey = null;
        for (StatusBarNotification sbn : activeNotifications) {
            // 2147483547 is the id used for the group summary; its group key identifies which
            // other notifications belong to it.
            if (sbn.getId() == 2147483547) {
                groupKey = sbn.getGroupKey();
                break;
            }
        }
        if (groupKey != null) {
            // Counts the group's members other than the summary itself. Zero means the summary
            // stands alone and is cancelled.
            int groupedCount = 0;
            for (StatusBarNotification sbn : activeNotifications) {
                if (groupKey.equals(sbn.getGroupKey()) && sbn.getId() != 2147483547) {
                    groupedCount++;
                }
            }
            if (groupedCount == 0) {
                notificationManager.cancel(2147483547);
            }
        }

        // The clear request goes as an explicit broadcast to MultiReceiver and carries the same
        // note Uri.
        if (clearAlarm) {
            Intent intent = new Intent(this, MultiReceiver.class);
            intent.setAction("de.lorleren.android.noteeverything.reminder.clear_notification");
            intent.setData(getIntent().getData());
            sendBroadcast(intent);
        }

        // The dialog closes whether or not the alarm was cleared.
        finish();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        unregisterReceiver(reminderReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();
        ResumeHooks.INSTANCE.getClass();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent now returns the new intent, so later dismissNotification calls act on the
        // newest note.
        setIntent(intent);
        // Refreshes the views from the new intent's data, reusing this dialog.
        loadReminder();
    }
}
