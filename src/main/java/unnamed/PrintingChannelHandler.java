/*
 * Answers the calls that the Flutter printing screen makes on its method channel. For getPrintData
 * it reads one note from the URI in the activity's intent and answers with a map of the note's
 * title, body, markdown runs, Base64 image, created and modified text, and checklist items. Any
 * failure there logs the error, shows a toast, answers with an error and finishes the activity.
 * onPrinted and onShared log the print, then answer and finish the activity; close only answers
 * and finishes. getPageTitle answers the print menu label, and any other method is reported as not
 * implemented.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.printing.ListItem;
import de.lorleren.android.noteeverything.ui.printing.PrintingActivity;
import de.lorleren.android.noteeverything.util.AnalyticsHelper;
import de.lorleren.android.noteeverything.markdown.InlineMarkdown;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;

/**
 * Answers the printing screen's method channel (TaggedHandler2 kind 5): getPrintData, onPrinted,
 * onShared, close and getPageTitle.
 */
public final class PrintingChannelHandler implements MethodChannel.MethodCallHandler {
    /**
     * Holds the activity as a plain Object; onMethodCall casts it back to PrintingActivity on each
     * call.
     */
    public final Object target;

    public PrintingChannelHandler(PrintingActivity activity) {
        this.target = activity;
    }

    @Override
    public final void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        PrintingActivity printingActivity = (PrintingActivity) this.target;

        // The reply comes only after the whole note is read, its attached file is read and
        // encoded, and its dates are formatted, all on the calling thread.
        if (Objects.equals(methodCall.method, "getPrintData")) {
            Uri uri = printingActivity.getIntent().getData();
            uri.getClass();
            Map printData = null;
            try {
                // A null projection returns every column; only the first row is read.
                Cursor query = printingActivity.getContext().getContentResolver().query(uri, null, null, null, null);
                if (query != null) {
                    Map noteData = null;
                    try {
                        // An empty cursor leaves noteData null, so the channel gets an error and
                        // the activity finishes.
                        if (query.moveToFirst()) {
                            String title = query.getString(query.getColumnIndex("title"));
                            String body = query.getString(query.getColumnIndex("body"));
                            String dataUri = query.getString(query.getColumnIndex("data_uri"));
                            Date createdAt = new Date(query.getLong(query.getColumnIndex("created_at")));
                            Date modifiedAt = new Date(query.getLong(query.getColumnIndex("modified_at")));
                            int type = query.getInt(query.getColumnIndex("type"));
                            int sortOrder = query.getInt(query.getColumnIndex("chklst_sort_order"));

                            ArrayList listItems;
                            // Only types 4 and 5 query list items, sorted by the note's
                            // chklst_sort_order; for every other type listItems is sent as null.
                            if (type != 4 && type != 5) {
                                listItems = null;
                            } else {
                                Context context = printingActivity.getContext();
                                listItems = PrintingActivity.queryChecklistItems(context, uri, type, sortOrder);
                            }
                            // Type 8 never reads its data_uri, so its imageData stays null.
                            if (type == 8) {
                                dataUri = null;
                            }

                            String imageData = null;
                            // A failed read of the attached file is logged and leaves imageData
                            // null, so the note is still sent, only without the image.
                            if (dataUri != null) {
                                try (InputStream stream = printingActivity.getContext().getContentResolver().openInputStream(Uri.parse(dataUri))) {
                                    byte[] bytes;
                                    if (stream != null) {
                                        bytes = ByteStreamsKt.readBytes(stream);
                                    } else {
                                        bytes = null;
                                    }
                                    // When the stream is null, bytes is null and this throws; the
                                    // catch below logs it and imageData stays null.
                                    bytes.getClass();
                                    imageData = Base64.getEncoder().encodeToString(bytes);
                                } catch (Exception e2) {
                                    AppLogger.instance.error(e2);
                                }
                            }

                            Context context = printingActivity.getContext();
                            DateFormat dateFormat;
                            try {
                                // The "dateformat" setting is either "system", which uses the
                                // device's short date format, or a SimpleDateFormat pattern such
                                // as "yyyy-MM-dd"; a pattern SimpleDateFormat rejects throws, and
                                // the catch falls back to dd.MM.yyyy.
                                String pattern = PreferenceManager.getDefaultSharedPreferences(context).getString("dateformat", "system");
                                if ("system".equals(pattern)) {
                                    dateFormat = android.text.format.DateFormat.getDateFormat(context);
                                    android.text.format.DateFormat.getLongDateFormat(context);
                                } else {
                                    dateFormat = new SimpleDateFormat(pattern);
                                    new SimpleDateFormat("EEE, " + pattern);
                                }
                            } catch (Exception unused) {
                                dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                                new SimpleDateFormat("EEE, dd.MM.yyyy");
                            }

                            new SimpleDateFormat("EEEE");
                            new SimpleDateFormat("EEE");

                            DateFormat timeFormat;
                            try {
                                // If the device's time format can't be had, times use 24-hour
                                // HH:mm.
                                timeFormat = android.text.format.DateFormat.getTimeFormat(context);
                            } catch (Exception unused2) {
                                timeFormat = new SimpleDateFormat("HH:mm");
                            }

                            // Each date line is the label, a space, the date, a space and the
                            // time, e.g. the created_at label followed by "12.03.2021 14:05" under
                            // the fallback formats.
                            String createdText = printingActivity.getContext().getString(R.string.created_at) + " " + (dateFormat.format(createdAt) + " " + timeFormat.format(createdAt));
                            String modifiedLabel = printingActivity.getContext().getString(R.string.modified_at);
                            String modifiedText = modifiedLabel + " " + (dateFormat.format(modifiedAt) + " " + timeFormat.format(modifiedAt));

                            Pair titleEntry = new Pair("title", title);
                            Pair bodyEntry = new Pair("body", body);
                            Context parserContext = printingActivity.getContext();
                            // The raw body is sent too, so the screen has it beside the runs that
                            // InlineMarkdown gives for it.
                            List bodyRuns = InlineMarkdown.printRunsIfEnabled(parserContext, body);
                            Pair bodyRunsEntry = new Pair("bodyRuns", bodyRuns);
                            Pair imageEntry = new Pair("imageData", imageData);
                            Pair createdEntry = new Pair("createdAt", createdText);
                            Pair modifiedEntry = new Pair("modifiedAt", modifiedText);

                            ArrayList items;
                            if (listItems == null) {
                                items = null;
                            } else {
                                // Each list item becomes a two-entry map: its text, and its status
                                // boxed as an Integer.
                                items = new ArrayList(CollectionsKt.collectionSizeOrDefault(listItems, 10));
                                int size = listItems.size();
                                for (int i = 0; i < size; i++) {
                                    Pair[] itemEntries = new Pair[2];
                                    ListItem item = (ListItem) listItems.get(i);
                                    itemEntries[0] = new Pair("text", item.getText());
                                    itemEntries[1] = new Pair("status", Integer.valueOf(item.getStatus()));
                                    items.add(MapsKt.mapOf(itemEntries));
                                }
                            }

                            // The map always has these seven keys; imageData and listItems are
                            // sent with a null value when there is none.
                            Pair[] entries = new Pair[7];
                            Pair listItemsEntry = new Pair("listItems", items);
                            entries[0] = titleEntry;
                            entries[1] = bodyEntry;
                            entries[2] = bodyRunsEntry;
                            entries[3] = imageEntry;
                            entries[4] = createdEntry;
                            entries[5] = modifiedEntry;
                            entries[6] = listItemsEntry;
                            noteData = MapsKt.mapOf(entries);
                        }
                    } catch (Throwable th) {
                        // Works like try-with-resources: the cursor is closed while keeping the
                        // first error, then the error is rethrown to the outer catch, which logs
                        // it and shows the toast.
                        CloseableKt.closeFinally(query, th);
                        throw th;
                    }
                    // The cursor is closed on the normal path too, before the map is handed on.
                    query.close();
                    printData = noteData;
                }
            } catch (Exception e) {
                AppLogger.instance.error(e);
                Toast.makeText(printingActivity.getContext(), R.string.error_printing, 1).show();
            }

            // printData is null after a null cursor, an empty cursor or any caught exception, and
            // all three take the error branch.
            if (printData != null) {
                result.success(printData);
            } else {
                // The error carries empty code, message and details; finishing the activity right
                // after closes the printing screen.
                result.error("", "", "");
                printingActivity.finish();
            }
            return;
        }

        // The channel is answered before finish, then the print is logged as a PDF print; onShared
        // below does the same, logging it as a share.
        if (Objects.equals(methodCall.method, "onPrinted")) {
            result.success((Object) null);
            AnalyticsHelper.getInstance().logPrint("PdfPrint");
            printingActivity.finish();
            return;
        }
        if (Objects.equals(methodCall.method, "onShared")) {
            result.success((Object) null);
            AnalyticsHelper.getInstance().logPrint("PdfShare");
            printingActivity.finish();
            return;
        }
        if (Objects.equals(methodCall.method, "close")) {
            result.success((Object) null);
            printingActivity.finish();
            return;
        }
        if (Objects.equals(methodCall.method, "getPageTitle")) {
            // The page title is the label of the print menu item.
            result.success(printingActivity.getString(R.string.menu_noteitem_print));
            return;
        }
        // Any method name not matched above.
        result.notImplemented();
    }

}
