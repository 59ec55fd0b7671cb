/*
 * Shows a Flutter-based print preview for one note, whose Uri arrives as the intent data set by
 * Companion.showPrintPreview. configureFlutterEngine connects a method channel named by the
 * channel field to a PrintingChannelHandler built on this activity. queryChecklistItems is a
 * static helper that reads the checklist items stored under a note Uri into ListItem objects. It
 * takes the sort order from shared preferences when the caller passes -1.
 */
package de.lorleren.android.noteeverything.ui.printing;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import de.lorleren.android.noteeverything.printing.ListItem;
import de.lorleren.android.noteeverything.provider.ChecklistItem;

import kotlin.io.CloseableKt;

import unnamed.PreferenceNames;
import unnamed.PrintingChannelHandler;

public final class PrintingActivity extends FlutterActivity {
    public final String channel = "de.lorleren.android.noteeverything/printing";

    public static final Companion Companion = new Companion();

    public static final class Companion {
        /** Opens the print preview of the note at noteUri. */
        public void showPrintPreview(Context context, Uri noteUri) {
            context.startActivity(new Intent(context, PrintingActivity.class).setData(noteUri));
        }
    }

    /**
     * Returns null when the provider gives no cursor and also when the cursor has no rows, so
     * callers must handle null rather than an empty list.
     */
    public static ArrayList queryChecklistItems(Context context, Uri noteUri, int type, int sortOrder) throws IOException {
        int sort = sortOrder;
        // A sortOrder of -1 means use the saved preference: type 4 reads checklist_sortorder, and
        // any other type reads durablechecklist_sortorder. A stored value that is not an integer
        // makes parseInt throw NumberFormatException.
        if (sort == -1) {
            String prefName = PreferenceNames.getPreferencesName(context);
            SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            if (type == 4) {
                String defValue = prefs.getString("checklist_sortorder", "0");
                sort = Integer.parseInt(defValue != null ? defValue : "0");
            } else {
                String defValue = prefs.getString("durablechecklist_sortorder", "0");
                sort = Integer.parseInt(defValue != null ? defValue : "0");
            }
        }

        // Out-of-range values fall back to the first sort order, so a saved 7 with three
        // SORT_ORDERS entries queries with index 0.
        if (sort < 0 || sort >= ChecklistItem.SORT_ORDERS.length) {
            sort = 0;
        }

        // Items are read from the checklistitems child path of the note Uri, ordered by the chosen
        // SORT_ORDERS clause.
        Uri uri = Uri.withAppendedPath(noteUri, "checklistitems");
        ContentResolver resolver = context.getContentResolver();
        String[] projection = ChecklistItem.COLUMNS;
        String orderBy = ChecklistItem.SORT_ORDERS[sort];
        String selection = null;
        String[] selectionArgs = null;
        Cursor cursor = resolver.query(uri, null, selection, selectionArgs, orderBy);

        if (cursor != null) {
            ArrayList result = null;
            try {
                if (cursor.moveToFirst()) {
                    result = new ArrayList();
                    do {
                        String itemText = cursor.getString(cursor.getColumnIndex("item_text"));
                        int checked = cursor.getInt(cursor.getColumnIndex("checked"));
                        // A row whose item_text is null makes requireNonNull throw, and the catch
                        // below then closes the cursor.
                        result.add(new ListItem(Objects.requireNonNull(itemText), checked));
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                // On any failure the cursor is closed through closeFinally, which keeps the
                // original exception primary, and the exception is rethrown.
                CloseableKt.closeFinally(cursor, e);
                throw e;
            }
            cursor.close();
            return result;
        }

        return null;
    }

    @Override
    public final void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // Method calls that Dart code sends on this channel name over the engine's binary
        // messenger are passed to the handler.
        MethodChannel methodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), this.channel);
        PrintingChannelHandler handler = new PrintingChannelHandler(this);
        methodChannel.setMethodCallHandler(handler);
    }
}
