/*
 * Runnable that performs one deferred action on a target object with an int argument, chosen by
 * kind. Kind 0 passes the value to a CallbackHolder's callback, and kind 1 moves the cursor in a
 * text note's editor. Kind 2 shows a help screen when its version has not been shown yet. Kind 3
 * sets a progress bar maximum, and kind 4 smooth-scrolls a RecyclerView to a position. Any other
 * kind hands the value to an ItemCallback. The target is cast according to kind, so a mismatched
 * pair throws ClassCastException when run.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import de.lorleren.android.noteeverything.EditTextNote;
import de.lorleren.android.noteeverything.HelpScreen;
import de.lorleren.android.noteeverything.MultiReceiver;
import de.lorleren.android.noteeverything.NEActivity;

public final class ViewActionRunnable implements Runnable {
    public final byte kind;
    public final Object target;
    public final int value;

    public ViewActionRunnable(byte b, int i, Object obj) {
        this.kind = b;
        this.target = obj;
        this.value = i;
    }

    @Override
    public final void run() {
        byte b = this.kind;
        final int i = this.value;
        final Object obj = this.target;
        switch (b) {
            case 0: {
                IntCallback callback = (IntCallback) ((CallbackHolder) obj).callback;
                // If no callback is set, the run does nothing.
                if (callback != null) {
                    callback.onValue(i);
                }
                return;
            }
            case 1: {
                EditTextNote note = (EditTextNote) obj;
                if (i == 0) {
                    // Select the first character, then collapse the selection again
                    int length = note.bodyEditor.getText().length();
                    EditText editor = note.bodyEditor;
                    if (length > 0) {
                        editor.setSelection(1);
                        note.bodyEditor.extendSelection(0);
                    } else {
                        editor.setSelection(0);
                    }
                }
                // Runs for every value; for 0 the steps above come first. setSelection throws
                // IndexOutOfBoundsException if the value exceeds the text length.
                note.bodyEditor.setSelection(i);
                note.bodyEditor.requestFocus();
                // The note's scroll view is looked up by its fixed resource id and passed to
                // scrollToCursor.
                note.bodyEditor.scrollToCursor((ScrollView) note.findViewById(2131296936));
                return;
            }
            case 2:
                Context context = (NEActivity) obj;
                // Mode 0 is MODE_PRIVATE. The preference key is the resource entry name of the
                // help id, and a missing key reads as -1.
                SharedPreferences prefs = context.getSharedPreferences("help_screens", 0);
                String prefName = context.getResources().getResourceEntryName(i);
                int shownVersion = prefs.getInt(prefName, -1);
                Integer helpVersion = (Integer) HelpScreen.helpTexts.get(i);
                // A help screen starts only if the help id has a registered version above the
                // stored one; e.g. stored -1 with version 2 starts it, stored 2 does not.
                if (!(helpVersion == null || shownVersion >= helpVersion.intValue())) {
                    Intent helpIntent = new Intent(context, HelpScreen.class);
                    helpIntent.putExtra("help_id", i);
                    context.startActivity(helpIntent);
                    // For this one help id, a setup broadcast to MultiReceiver is also sent after
                    // the help screen starts; any failure is logged and swallowed.
                    if (i == 2131689480) {
                        try {
                            Intent rebootalarm = new Intent();
                            rebootalarm.setAction("de.lorleren.android.noteeverything.setup_after_reboot");
                            rebootalarm.setClass(context, MultiReceiver.class);
                            context.sendBroadcast(rebootalarm);
                            return;
                        } catch (Exception ex) {
                            Log.e("Note Everything Pro", "Call to MultiReceiver not successfull, maybe free version is not installed?");
                            Log.e("Note Everything Pro", ex.getMessage());
                            ex.printStackTrace();
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            // The value becomes the new maximum of the holder's progress bar.
            case 3:
                ((ProgressHolder) obj).progress.bar.setMax(i);
                return;
            case 4: {
                RecyclerView recyclerView = ((RecyclerHolder) obj).recyclerView;
                // Nothing happens while layout is suppressed.
                if (!recyclerView.mLayoutSuppressed) {
                    RecyclerLayoutManager layoutManager = recyclerView.mLayout;
                    // With no layout manager set, only an error is logged, and no scroll happens.
                    if (layoutManager == null) {
                        Log.e("RecyclerView",
                                "Cannot smooth scroll without a LayoutManager set. Call setLayoutManager with a non-null argument.");
                    } else {
                        layoutManager.smoothScrollTo(recyclerView, i);
                    }
                }
                return;
            }
            // Every kind above 4 treats the target as an ItemCallback.
            default:
                ((ItemCallback) obj).onItem(i);
                return;
        }
    }
}
