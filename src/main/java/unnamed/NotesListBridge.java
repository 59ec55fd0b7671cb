/*
 * Backs a notes list screen with observable state and turns database cursor rows into list items.
 * createListItem reads each row by fixed column index and uses the mutable sortField, dateColumn
 * and hideDates fields to pick the date and secondary text; formatTimestamp supplies the
 * date-based secondary texts. toggleSelection and clearSelection maintain selectedIds and
 * selectionActive together, firing onSelectionEmpty once nothing is selected.
 * refreshOfferAnnouncement sets offerMessage from remote config and preferences, and
 * logCursorFailure is a static helper that logs and reports a failed cursor read.
 */
package unnamed;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import de.lorleren.android.noteeverything.NotesList;
import de.lorleren.android.noteeverything.remoteconfig.IntlStringKt;
import de.lorleren.android.noteeverything.remoteconfig.OfferAnnouncement;
import de.lorleren.android.noteeverything.remoteconfig.RemoteConfigExtension_ktKt;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Objects;

public final class NotesListBridge {
    public final NotesList list;
    public final ObservableState searchText;
    public final ObservableState items;
    public final ObservableState selectionActive;
    public final ObservableState selectedIds;
    public final ObservableState selectedTags;
    public final ObservableState dialogVisible;
    public final ObservableState titleResId;
    public final ObservableState expanded;
    public final ObservableState loading;
    public final ObservableState offerMessage;
    public final SharedPreferences prefs;
    public final ColumnLabels labels;
    public final DateFormatter dateFormatter;
    /**
     * Cursor column read for each row's date in createListItem; it starts at 6, the same column
     * formatTimestamp uses for "modified_at".
     */
    public byte dateColumn;
    /**
     * When true, createListItem leaves the date text empty and never reads dateColumn.
     */
    public boolean hideDates;
    /**
     * Chooses the secondary text in createListItem; "type", "title", "created_at", "modified_at",
     * "priority" and "reminder" are handled, and any other value leaves that text empty.
     */
    public String sortField;
    public String query;
    public int sortIndex;
    public NotesListAction onItemTap;
    public ActionCallback onEdit;
    public ActionCallback onShare;
    public ActionCallback onMove;
    public NotesListAction onSelectAll;
    public ActionCallback onSelectionEmpty;
    public SwitchingFunction actionMode;
    public NotesListAction onItemLongTap;
    public NotesListAction onDelete;
    public ActionCallback onOpen;

    public NotesListBridge(NotesList owner) {
        this.list = owner;
        this.labels = new ColumnLabels(owner);
        this.dateFormatter = new DateFormatter(owner, (byte) 16);
        this.searchText = MutableStateFactory.create("");
        this.items = MutableStateFactory.create(EmptyItems.INSTANCE);
        this.selectionActive = MutableStateFactory.create(Boolean.FALSE);
        this.selectedIds = MutableStateFactory.create(EmptyItems.INSTANCE);
        this.selectedTags = MutableStateFactory.create(EmptyItems.INSTANCE);
        this.dialogVisible = MutableStateFactory.create(Boolean.FALSE);
        this.titleResId = MutableStateFactory.create(R.string.upgrade_to_proplus_or_premium);
        this.expanded = MutableStateFactory.create(Boolean.FALSE);
        this.loading = MutableStateFactory.create(Boolean.FALSE);
        this.offerMessage = MutableStateFactory.create((String) null);
        // Mode 0 is Context.MODE_PRIVATE.
        this.prefs = owner.getSharedPreferences(PreferenceNames.prefsName(owner), 0);
        this.dateColumn = 6;
        String defaultSort = SortFields.NAMES[0];
        // Calling getClass() on a null reference throws NullPointerException, so this acts as a
        // null check on the first sort name before it is stored.
        defaultSort.getClass();
        this.sortField = defaultSort;
    }

    /**
     * Builds one diagnostic line describing the cursor, logs it with the exception, queues it for
     * the crash reporter with the elapsed time, then reports the exception itself.
     */
    public static void logCursorFailure(Cursor cursor, IllegalStateException e) {
        CrashReporter reporter = CrashReporter.getInstance();
        StringBuilder builder = new StringBuilder();
        builder.append("CursorWindow row read failure position=");

        String position;
        try {
            // Each cursor probe has its own catch, so a closed or broken cursor yields
            // "n/a(ExceptionName)" for that value instead of throwing out of the logger.
            position = String.valueOf(cursor.getPosition());
        } catch (Throwable error) {
            position = "n/a(" + error.getClass().getSimpleName() + ")";
        }

        builder.append(position).append(" rowCount=");

        String rowCount;
        try {
            rowCount = String.valueOf(cursor.getCount());
        } catch (Throwable error) {
            rowCount = "n/a(" + error.getClass().getSimpleName() + ")";
        }

        builder.append(rowCount).append(" columnCount=");

        String columnCount;
        try {
            columnCount = String.valueOf(cursor.getColumnCount());
        } catch (Throwable error) {
            columnCount = "n/a(" + error.getClass().getSimpleName() + ")";
        }

        builder.append(columnCount).append(" isClosed=");

        String isClosed;
        try {
            isClosed = String.valueOf(cursor.isClosed());
        } catch (Throwable error) {
            isClosed = "n/a(" + error.getClass().getSimpleName() + ")";
        }

        builder.append(isClosed).append(" cursorClass=").append(cursor.getClass().getSimpleName());
        String message = builder.toString();
        Log.w("NotesListBridge", message + ": " + e.getMessage(), e);
        CrashReporterImpl core = reporter.context;
        // Milliseconds since the reporter's start time, e.g. startTime 1000 and now 4500 give
        // 3500.
        long elapsed = System.currentTimeMillis() - core.startTime;
        ((SerialExecutor) core.worker.executor).submit(new LogMessageTask(core, elapsed, message));
        reporter.report(e);
    }

    /**
     * Maps a field name to its cursor column (reminder 4, modified_at 6, created_at 9); an unknown
     * name returns the no-date string without touching the cursor.
     */
    public final String formatTimestamp(Cursor cursor, String field) {
        int columnIndex;

        switch (field) {
            case "reminder":
                columnIndex = 4;
                break;

            case "modified_at":
                columnIndex = 6;
                break;

            case "created_at":
                columnIndex = 9;
                break;

            default:
                String missingDate = this.list.getString(R.string.no_date_available);
                missingDate.getClass();
                return missingDate;
        }

        long timestamp = cursor.getLong(columnIndex);
        // Only positive values count as a date, so a stored 0 or a negative value gives the
        // no-date string.
        Date date = timestamp > 0L ? new Date(timestamp) : null;

        if (date != null) {
            String formatted = ((DateFormat) this.dateFormatter.delegate).format(date);
            formatted.getClass();
            return formatted;
        } else {
            String fallback = this.list.getString(R.string.no_date_available);
            fallback.getClass();
            return fallback;
        }
    }

    /**
     * Reads the cursor's current row: column 0 id, 1 title, 2 type, 3 locked flag (exactly 1), 4
     * reminder time, 5 attachment count, 7 note text, 8 priority index, and column 10 passed
     * through as is.
     */
    public final NoteItem createListItem(Cursor cursor, ColumnLabels labels, DateFormatter formatter) {
        int typeValue = cursor.getInt(2);
        String title = cursor.getString(1);
        int priorityIndex = cursor.getInt(8);
        // The fallback is looked up for every row, even when the date or secondary text ends up
        // not using it.
        String missingDate = this.list.getString(R.string.no_date_available);
        missingDate.getClass();
        String date;

        if (this.hideDates) {
            date = "";
        } else {
            long rawDate = cursor.getLong(this.dateColumn);
            // Formats with the formatter argument, not this.dateFormatter, which only
            // formatTimestamp uses.
            date = rawDate > 0L ? formatter.format(new Date(rawDate)) : missingDate;
        }

        String field = this.sortField;
        String secondaryText = "";

        switch (field) {
            case "type":
                // Type codes 0 to 6 and 8 each have their own string; 7 and any other value fall
                // to the no-date string.
                switch (typeValue) {
                    case 0:
                        secondaryText = this.list.getString(2131756063);
                        break;

                    case 1:
                        secondaryText = this.list.getString(2131756090);
                        break;

                    case 2:
                        secondaryText = this.list.getString(2131755704);
                        break;

                    case 3:
                        secondaryText = this.list.getString(2131755719);
                        break;

                    case 4:
                        secondaryText = this.list.getString(2131755194);
                        break;

                    case 5:
                        secondaryText = this.list.getString(2131755273);
                        break;

                    case 6:
                        secondaryText = this.list.getString(2131755356);
                        break;

                    case 8:
                        secondaryText = this.list.getString(2131756088);
                        break;

                    default:
                        secondaryText = this.list.getString(R.string.no_date_available);
                        break;
                }

                secondaryText.getClass();
                break;

            case "title":
                title.getClass();
                Character firstChar;

                // The secondary text is the title's first character, e.g. "Groceries" gives "G";
                // an empty title falls back to the no-date string.
                if (title.length() == 0) {
                    firstChar = null;
                } else {
                    firstChar = title.charAt(0);
                }

                String initial;

                if (firstChar != null) {
                    initial = String.valueOf(firstChar.charValue());
                } else {
                    initial = null;
                }

                if (initial != null) {
                    secondaryText = initial;
                } else {
                    secondaryText = this.list.getString(R.string.no_date_available);
                    secondaryText.getClass();
                }
                break;

            case "created_at":
                secondaryText = formatTimestamp(cursor, "created_at");
                break;

            case "modified_at":
                secondaryText = formatTimestamp(cursor, "modified_at");
                break;

            case "priority":
                String[] priorityLabels = (String[]) labels.priorityLabels;

                // A priority index at or beyond the number of labels leaves the secondary text as
                // "".
                if (priorityIndex < priorityLabels.length) {
                    secondaryText = priorityLabels[priorityIndex];
                }
                break;

            case "reminder":
                secondaryText = formatTimestamp(cursor, "reminder");
                break;

            default:
                break;
        }

        boolean isLocked = cursor.getInt(3) == 1;
        long reminderTime = cursor.getLong(4);
        // A reminder counts only if its stored time is positive.
        boolean hasReminder = reminderTime > 0L;
        boolean hasAttachment = cursor.getInt(5) > 0;
        int[] priorityColors = (int[]) labels.priorityColors;
        // Out-of-range priorities get color 0, e.g. three colors and index 5 pass 0 to
        // ColorMapper.
        int color = priorityIndex < priorityColors.length ? priorityColors[priorityIndex] : 0;
        String note = cursor.getString(7);
        String resolvedNote = TextResolver.resolve(this.list, note);
        // requireNonNull throws NullPointerException if the title, resolved note or secondary text
        // is null.
        NoteItem item = new NoteItem(cursor.getLong(0), typeValue, Objects.requireNonNull(title), isLocked, hasReminder, hasAttachment, ColorMapper.colorFor(color), date, Objects.requireNonNull(resolvedNote), cursor.getString(10), Objects.requireNonNull(secondaryText));
        return item;
    }

    /**
     * Resets the selection flag and ids together, then notifies onSelectionEmpty when one is set.
     */
    public final void clearSelection() {
        this.selectionActive.set(null, Boolean.FALSE);
        this.selectedIds.set(null, EmptyItems.INSTANCE);
        ActionCallback callback = this.onSelectionEmpty;
        if (callback != null) {
            callback.invoke();
        }
    }

    /**
     * Adds the id if absent, otherwise removes it, and stores the resulting list back into
     * selectedIds. E.g. [5, 9] toggling 9 gives [5]; toggling 5 next gives [], which calls
     * clearSelection and so also ends selection mode.
     */
    public final void toggleSelection(long id) {
        ObservableState state = this.selectedIds;
        ArrayList selection = CollectionHelpers.toArrayList((Collection) state.getValue());

        if (selection.contains(Long.valueOf(id))) {
            // Passing a Long picks remove(Object), so the id is removed by value rather than
            // treated as a list index.
            selection.remove(Long.valueOf(id));
        } else {
            selection.add(Long.valueOf(id));
        }

        state.set(null, selection);

        if (selection.isEmpty()) {
            clearSelection();
        }
    }

    /**
     * offerMessage becomes null when the offer was dismissed, no announcement exists, it was
     * already seen, or the current time is outside its validity window; otherwise it gets the
     * localized description.
     */
    public final void refreshOfferAnnouncement() {
        RemoteConfigHolder holder = RemoteConfigHolder.getInstance();
        holder.getClass();
        OfferAnnouncement announcement = RemoteConfigExtension_ktKt.getOfferAnnouncement(holder);
        PreferencesHelper preferences = new PreferencesHelper(this.list);

        if (PreferencesHelper.isOfferDismissed((SharedPreferences) preferences.prefs) || announcement == null) {
            this.offerMessage.setValue(null);
            return;
        }

        // Seen when the stored id is at least the announcement's id; with no stored value the
        // default 0 is used, e.g. stored 3 and id 4 means not seen.
        boolean seenOffer = this.list.getSharedPreferences(PreferenceNames.prefsName(this.list), 0)
                .getInt("last_seen_offer_announcement", 0) >= announcement.getId();
        if (seenOffer) {
            this.offerMessage.setValue(null);
            return;
        }

        Date now = new Date();
        boolean isAfterStart = true;

        // A missing start or end date leaves that side open; present bounds are strict, so a time
        // exactly equal to either bound is invalid.
        Date validFrom = announcement.getValidFrom();
        if (validFrom != null) {
            isAfterStart = validFrom.before(now);
        }

        boolean isBeforeEnd = true;

        Date validTo = announcement.getValidTo();
        if (validTo != null) {
            isBeforeEnd = validTo.after(now);
        }

        boolean isValid = isAfterStart && isBeforeEnd;

        if (isValid) {
            String localizedDescription = IntlStringKt.getLocalizedString(announcement.getDescription());
            this.offerMessage.setValue(localizedDescription);
        } else {
            this.offerMessage.setValue(null);
        }
    }
}
