/*
 * Runs four note-list behaviors as one function, chosen by the kind byte given at construction.
 * Kind 0 opens or selects a tapped note. Kind 1 builds the long-press menu entries for a note.
 * Kind 2 dismisses a permission prompt by recording when it was ignored. Any other kind acts on
 * that prompt, either requesting the permission or opening system settings. The entry argument is
 * a NoteItem for kinds 0 and 1 and an Integer string resource id otherwise. Kind 1 returns the
 * menu list; every other kind returns null.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import de.lorleren.android.noteeverything.NotesList;
import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.compose.ContextMenuItem;
import de.lorleren.android.noteeverything.ui.noteslist.compose.NoteItem;
import de.lorleren.android.noteeverything.util.IntentCreator;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

public final class NotesListAction implements Function1<Object, Object> {
    public final byte kind;
    public final NotesList notesList;

    public NotesListAction(NotesList notesList, byte kind) {
        this.kind = kind;
        this.notesList = notesList;
    }

    @Override
    public final Object invoke(Object entry) {
        byte kind = this.kind;
        NotesList notesList = this.notesList;
        switch (kind) {
            case 0:
                NoteItem note = (NoteItem) entry;
                // While multi-selection is active, a tap only toggles the note's selection and
                // opens nothing.
                if (notesList.bridge.isMultiselectionActive()) {
                    notesList.bridge.toggleItemSelection(note.getId());
                } else {
                    // The note's URI is the provider's content URI with the note id appended; for
                    // example, id 42 gives that URI ending in /42.
                    Uri uri = ContentUris.withAppendedId(NotesProviderContract.CONTENT_URI, note.getId());
                    // In shortcut mode the note is returned to the caller as RESULT_OK (-1): a
                    // shortcut that opens it in its own task, built by IntentCreator.
                    if (notesList.shortcutMode) {
                        ShortcutInfoCompat shortcut = IntentCreator.getNoteShortcutInfo(notesList, uri);
                        notesList.setResult(-1, ShortcutManagerCompat.createShortcutResultIntent(notesList, shortcut));
                        // Finishing right after setResult hands the shortcut back to the activity
                        // that started the list.
                        notesList.finish();
                    } else {
                        Intent intent = new Intent(Intent.ACTION_EDIT, uri);
                        String search = notesList.searchQuery;
                        if (search != null) {
                            // The active search text travels with the edit intent under
                            // highlight_search; when there is no search, the extra is left out.
                            intent.putExtra("highlight_search", search);
                        }
                        notesList.reviewPending = true;
                        notesList.startActivity(intent);
                    }
                }
                return null;
            case 1:
                // Context menu entries for the long-pressed note
                NoteItem note2 = (NoteItem) entry;
                ArrayList<ContextMenuItem> menuItems = new ArrayList<>();
                // In shortcut mode no entries are added, so an empty list is returned.
                if (!notesList.shortcutMode) {
                    // For encrypted notes, the entries built with showAll get false as their third
                    // argument.
                    boolean showAll = !note2.isEncrypted();
                    menuItems.add(new ContextMenuItem(R.string.send_note, notesList.getString(R.string.send_note), showAll));
                    menuItems.add(new ContextMenuItem(R.string.menu_noteitem_print, notesList.getString(R.string.menu_noteitem_print), showAll));
                    // Move, rename and priority always pass true, whatever the note's encryption.
                    menuItems.add(new ContextMenuItem(R.string.menu_move, notesList.getString(R.string.menu_move), true));
                    menuItems.add(new ContextMenuItem(R.string.delete, notesList.getString(R.string.delete), showAll));
                    menuItems.add(new ContextMenuItem(R.string.rename, notesList.getString(R.string.rename), true));
                    menuItems.add(new ContextMenuItem(R.string.menu_main_priority, notesList.getString(R.string.menu_main_priority), true));
                    // Pro licenses add two toggling entries. The reminder entry (add or cancel,
                    // held in pinnedResId) comes before the stick or unstick entry, following the
                    // order of the add calls below.
                    if (notesList.licenseChecker.isPro()) {
                        int textResId = R.string.stick;
                        if (note2.isSticked()) {
                            textResId = R.string.unstick;
                        }
                        int pinnedResId = R.string.addreminder;
                        if (note2.getHasReminder()) {
                            pinnedResId = R.string.cancel_reminder;
                        }
                        menuItems.add(new ContextMenuItem(pinnedResId, notesList.getString(pinnedResId), true));
                        menuItems.add(new ContextMenuItem(textResId, notesList.getString(textResId), true));
                    }
                    // Select is offered only when multi-selection is not already active.
                    if (!notesList.bridge.isMultiselectionActive()) {
                        menuItems.add(new ContextMenuItem(R.string.select, notesList.getString(R.string.select), true));
                    }
                }
                return menuItems;
            case 2:
                int menuItemId = ((Integer) entry).intValue();
                // Both dismissals store the current time in milliseconds under their own
                // _last_ignored key and then refresh the permission prompts.
                if (menuItemId == R.string.notification_permission_missing) {
                    notesList.getSharedPreferences(PreferenceNames.getPreferencesName(notesList), 0).edit().putLong("notification_permission_request_last_ignored", System.currentTimeMillis()).apply();
                    notesList.updatePermissionPrompts();
                }
                if (menuItemId == R.string.exact_alarm_permission_missing) {
                    notesList.getSharedPreferences(PreferenceNames.getPreferencesName(notesList), 0).edit().putLong("exact_alarm_permission_request_last_ignored", System.currentTimeMillis()).apply();
                    notesList.updatePermissionPrompts();
                }
                return null;
            default:
                int menuItemId2 = ((Integer) entry).intValue();
                if (menuItemId2 == R.string.notification_permission_missing) {
                    // The request count limits in-app prompts. A count of 0 stores 1 and asks, a
                    // count of 1 stores 2 and asks, and from 2 on the settings screen opens
                    // instead. Below API 33, where the runtime notification permission does not
                    // exist, the settings screen always opens.
                    int count = notesList.getSharedPreferences(PreferenceNames.getPreferencesName(notesList), 0).getInt("notification_permission_requests", 0);
                    if (Build.VERSION.SDK_INT < 33 || count >= 2) {
                        // Permission was asked too often or cannot be requested: open the system settings instead
                        Intent intent2 = new Intent();
                        // NEW_TASK lets the settings screen start in its own task.
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (Build.VERSION.SDK_INT >= 26) {
                            intent2.putExtra("android.provider.extra.APP_PACKAGE", notesList.getPackageName());
                            intent2.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                            NotificationChannelHelper notChannelHelper = notesList.notificationChannelHelper;
                            // Below API 33, notifications count as enabled without asking the
                            // manager.
                            boolean areNotificationsEnabled = Build.VERSION.SDK_INT >= 33 ? notChannelHelper.notificationManager.areNotificationsEnabled() : true;
                            // From API 26, the target defaults to the app's notification settings.
                            // If notifications are on and the stickies channel is disabled, that
                            // channel's page opens. If notifications are on, the stickies channel
                            // is enabled and the service channel is disabled, the service
                            // channel's page opens. If notifications are off, the app page stays.
                            if (!areNotificationsEnabled || notesList.notificationChannelHelper.isStickiesChannelEnabled()) {
                                NotificationChannelHelper notChannelHelper2 = notesList.notificationChannelHelper;
                                boolean areNotificationsEnabled2 = Build.VERSION.SDK_INT >= 33 ? notChannelHelper2.notificationManager.areNotificationsEnabled() : true;
                                if (areNotificationsEnabled2 && !notesList.notificationChannelHelper.isServiceChannelEnabled()) {
                                    intent2.setAction("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
                                    intent2.putExtra("android.provider.extra.CHANNEL_ID", "de.lorleren.android.noteeverything.service_status");
                                }
                            } else {
                                intent2.setAction("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
                                intent2.putExtra("android.provider.extra.CHANNEL_ID", "de.lorleren.android.noteeverything.stickies");
                            }
                        } else {
                            // Before API 26, the app's details page is opened through a package:
                            // URI.
                            Uri uri2 = Uri.fromParts("package", notesList.getPackageName(), null);
                            intent2.setData(uri2);
                            intent2.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        }
                        notesList.startActivity(intent2);
                    } else {
                        // The count is saved before the launch, so every launched request counts
                        // toward the limit of two, whatever the user answers.
                        notesList.getSharedPreferences(PreferenceNames.getPreferencesName(notesList), 0).edit().putInt("notification_permission_requests", count + 1).apply();
                        notesList.resultLauncher.launch("android.permission.POST_NOTIFICATIONS");
                    }
                }
                // Only from API 31 is the exact-alarm request screen opened for this package; on
                // older versions this id has no effect here.
                if (menuItemId2 == R.string.exact_alarm_permission_missing && Build.VERSION.SDK_INT >= 31) {
                    Intent intent3 = new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM");
                    intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri3 = Uri.fromParts("package", notesList.getPackageName(), null);
                    intent3.setData(uri3);
                    notesList.startActivity(intent3);
                }
                return null;
        }
    }
}
