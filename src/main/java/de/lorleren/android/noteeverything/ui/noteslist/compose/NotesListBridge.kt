package de.lorleren.android.noteeverything.ui.noteslist.compose

import android.content.Context
import android.database.Cursor
import android.util.Log

import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.preference.PreferenceManager

import com.google.firebase.crashlytics.FirebaseCrashlytics

import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.compose.ContextMenuItem
import de.lorleren.android.noteeverything.compose.theme.AppTheme
import de.lorleren.android.noteeverything.provider.DBNotes
import de.lorleren.android.noteeverything.provider.Folders
import de.lorleren.android.noteeverything.remoteconfig.getLocalizedString
import de.lorleren.android.noteeverything.remoteconfig.getOfferAnnouncement
import de.lorleren.android.noteeverything.util.DateFormatter
import de.lorleren.android.noteeverything.util.PriorityHelper

import java.util.Date

import kotlinx.coroutines.flow.MutableStateFlow

import unnamed.PreferencesHelper
import unnamed.RemoteConfigHolder

class NotesListBridge(val context: Context) {

	var onItemClick: ((NoteItem) -> Unit)? = null
	var onCursorLoadFailed: (() -> Unit)? = null
	var onCursorReloadRequested: (() -> Unit)? = null

	/**
	 * Called when the multiselection mode ends.
	 */
	var onMultiselectionStopped: (() -> Unit)? = null

	/**
	 * Supplies the context-menu items to display for a note row.
	 */
	var onCreateContextMenu: ((NoteItem) -> List<ContextMenuItem>)? = null

	/**
	 * Called when the user picks a context-menu entry.
	 */
	var onContextMenuItemSelected: ((ContextMenuItem, NoteItem) -> Unit)? = null

	/**
	 * Called when the user taps the permission-banner's close (X) button.
	 */
	var onCloseMissingPermission: ((resId: Int) -> Unit)? = null

	/**
	 * Called when the user asks to grant a missing permission from the banner.
	 */
	var onGrantMissingPermission: ((resId: Int) -> Unit)? = null

	/**
	 * Tap on the offer-announcement strip.
	 */
	var onOfferAnnouncementClick: (() -> Unit)? = null

	/**
	 * Tap on the offer-announcement dismiss (X) button.
	 */
	var onOfferDimissClick: (() -> Unit)? = null

	private val priorityHelper = PriorityHelper(context)
	private val dateFormatter = DateFormatter(context)

	private val currentFolder = MutableStateFlow("")
	private val notes = MutableStateFlow<List<NoteItem>>(emptyList())
	private val multiselectionActive = MutableStateFlow(false)
	private val selectedItemIds = MutableStateFlow<List<Long>>(emptyList())
	private val missingPermissions = MutableStateFlow<List<Int>>(emptyList())
	private val showFolders = MutableStateFlow(false)
	private val emptyTextResId = MutableStateFlow(R.string.no_notes)
	private val smallRows = MutableStateFlow(false)
	private val photoPreview = MutableStateFlow(false)
	private val offerAnnouncement = MutableStateFlow<String?>(null)

	private val prefs = PreferenceManager.getDefaultSharedPreferences(context)

	// Display settings read from the shared prefs in prepareNotesListUpdate()
	// and used while building the rows in updateList().
	private var hideDate: Boolean = false
	private var listDate: String? = null
	private var dateColumn: Int = 6
	private var sortField: String = DBNotes.SORT_ORDERS_FIELD[0]

	// Counts consecutive failed cursor iterations: the first failure requests
	// a reload of the cursor, repeated failures give up.
	private var consecutiveLoadErrors: Int = 0

	fun initialize(composeView: ComposeView) {
		// The callback properties are plain vars, not state, so a value assigned after composition
		// is picked up only when something else recomposes. Set them before calling this.
		composeView.setContent {
			// Collect StateFlows lazily-with-lifecycle so screen rotation
			// and activity-pause cancel the collection cleanly.
			val folder by currentFolder.collectAsStateWithLifecycle()
			val noteList by notes.collectAsStateWithLifecycle()
			val isMultiselect by multiselectionActive.collectAsStateWithLifecycle()
			val selectedIds by selectedItemIds.collectAsStateWithLifecycle()
			val missingPerms by missingPermissions.collectAsStateWithLifecycle()
			val showFolderRows by showFolders.collectAsStateWithLifecycle()
			val emptyTextRes by emptyTextResId.collectAsStateWithLifecycle()
			val smallRowsState by smallRows.collectAsStateWithLifecycle()
			val photoPreviewState by photoPreview.collectAsStateWithLifecycle()
			val offerAnnouncementState by offerAnnouncement.collectAsStateWithLifecycle()

			AppTheme {
				NotesList(
					currentFolder = folder,
					data = noteList,
					onItemClick = onItemClick,
					multiSelection = isMultiselect,
					selectedItemIds = selectedIds,
					onCreateContextMenu = onCreateContextMenu,
					onContextMenuItemSelected = onContextMenuItemSelected,
					missingPermissions = missingPerms,
					onPermissionClose = onCloseMissingPermission,
					onPermissionGrant = onGrantMissingPermission,
					showFolder = showFolderRows,
					smallRows = smallRowsState,
					emptyTextRes = emptyTextRes,
					photoPreview = photoPreviewState,
					announcement = offerAnnouncementState,
					onAnnouncementDismiss = onOfferDimissClick,
					onAnnouncementAction = onOfferAnnouncementClick,
				)
			}
		}
	}

	fun startMultiselection() {
		multiselectionActive.value = true
	}

	fun stopMultiselection() {
		multiselectionActive.value = false
		// The selection is cleared before the callback, so the listener always sees an empty
		// selection.
		selectedItemIds.value = emptyList()
		onMultiselectionStopped?.invoke()
	}

	val isMultiselectionActive: Boolean
		get() = multiselectionActive.value

	/**
	 * A new array is built on each call, so changes to it do not affect the selection state.
	 */
	fun getSelectedItemIds(): LongArray {
		return selectedItemIds.value.toLongArray()
	}

	/**
	 * This replaces the selection without changing the mode. An empty array does not stop
	 * multiselection.
	 */
	fun setSelectedItemIds(ids: LongArray) {
		selectedItemIds.value = ids.toList()
	}

	/**
	 * Re-reads RC + sharedprefs and updates the offer-announcement strip
	 * state.  Pro-subscribed users, seen-already offers and offers outside
	 * their validity period resolve to null (strip hidden).
	 */
	fun updateOfferAnnouncement() {
		val rc = RemoteConfigHolder.getInstance()
		val offer = rc.getOfferAnnouncement()
		// Pro-subscribed users and a missing offer both hide the strip before any preference is
		// read.
		if (PreferencesHelper.hasSubscription(prefs) || offer == null) {
			offerAnnouncement.value = null
			return
		}
		val lastSeenOfferId = PreferenceManager.getDefaultSharedPreferences(context)
			.getInt("last_seen_offer_announcement", 0)
		// A new offer shows only if its id is higher than the last one seen. For example, last
		// seen 3 hides offer 3 and shows offer 4. The default of 0 means an offer needs an id
		// above 0 to show.
		if (lastSeenOfferId >= offer.id) {
			offerAnnouncement.value = null
			return
		}
		val currentDate = Date()
		// A missing bound is open-ended. Both checks are strict, so the exact start or end instant
		// counts as outside.
		val validationStartOk = offer.validFrom?.before(currentDate) ?: true
		val validationEndOk = offer.validTo?.after(currentDate) ?: true
		offerAnnouncement.value =
			if (validationStartOk && validationEndOk) offer.description.getLocalizedString() else null
	}

	/**
	 * Hides the current offer for good: it counts as seen, and so does any offer with a lower id.
	 */
	fun dismissOfferAnnouncement() {
		val offer = RemoteConfigHolder.getInstance().getOfferAnnouncement()
		if (offer != null) {
			prefs.edit().putInt("last_seen_offer_announcement", offer.id).apply()
		}
		updateOfferAnnouncement()
	}

	/**
	 * Toggle-selects the item with [id] for multiselect.  If the toggle
	 * empties the set, multiselect mode stops.
	 */
	fun toggleItemSelection(id: Long) {
		val current = selectedItemIds.value.toMutableList()
		if (current.contains(id)) current.remove(id) else current.add(id)
		selectedItemIds.value = current
		// Deselecting the last item ends multiselection and fires onMultiselectionStopped.
		if (current.isEmpty()) stopMultiselection()
	}

	/**
	 * Replaces the displayed list with the rows of [cursor], walking it
	 * forwards and projecting each row into a [NoteItem].  Resolves the
	 * folder path badge per row.  Does not close the cursor.
	 */
	fun updateList(cursor: Cursor?) {
		// This must run before any row is built, because noteItemFromCursor reads hideDate,
		// dateColumn and sortField.
		prepareNotesListUpdate()
		updateOfferAnnouncement()
		smallRows.value = prefs.getBoolean("small_notes_rows", false)
		photoPreview.value = prefs.getBoolean("picture_preview", false)
		val newItems = mutableListOf<NoteItem>()
		var iterationFailed = false
		var skipped = 0
		if (cursor != null) {
			// Two-level guard: each row's read has its own try/catch, so a
			// failing row is reported and skipped while the walk goes on; the
			// outer try/catch aborts the iteration when moveToFirst() or
			// moveToNext() itself throws.
			try {
				if (cursor.moveToFirst()) {
					do {
						try {
							newItems.add(cursor.noteItemFromCursor(priorityHelper, dateFormatter))
						} catch (ex: IllegalStateException) {
							skipped++
							reportCursorRowFailure(cursor, ex)
						}
					} while (cursor.moveToNext())
				}
			} catch (ex: IllegalStateException) {
				// The cursor can no longer report its iteration state.  Log
				// diagnostics, keep whatever rows we managed to read, and fall
				// through to the reload / give-up logic below.
				reportCursorIterationFailure(cursor, newItems.size, ex)
				iterationFailed = true
			}
		}
		// Rows read before a failure are still published, so a failed walk shows a partial list
		// rather than an empty one.
		notes.value = newItems

		if (iterationFailed) {
			// Request a reload once; if the iteration keeps failing, give up.
			// Every occurrence is recorded in Crashlytics.
			consecutiveLoadErrors++
			val crashlytics = FirebaseCrashlytics.getInstance()
			// With a limit of 2, the first failure (count 1) asks for a reload and the second
			// (count 2) gives up. Only a clean walk resets the count, so after giving up every
			// further failure gives up at once.
			if (consecutiveLoadErrors < MAX_RELOAD_ATTEMPTS) {
				val msg = "Cursor iteration failed, requesting reload " +
					"(attempt $consecutiveLoadErrors/$MAX_RELOAD_ATTEMPTS, " +
					"loaded=${newItems.size}, skipped=$skipped)"
				Log.w(TAG, msg)
				crashlytics.log(msg)
				crashlytics.recordException(CursorReloadRequested(msg))
				onCursorReloadRequested?.invoke()
			} else {
				val msg = "Cursor iteration failed $consecutiveLoadErrors times, " +
					"giving up (loaded=${newItems.size}, skipped=$skipped)"
				Log.w(TAG, msg)
				crashlytics.log(msg)
				crashlytics.recordException(CursorReloadGaveUp(msg))
				onCursorLoadFailed?.invoke()
			}
		} else {
			consecutiveLoadErrors = 0
		}
	}

	/**
	 * Separate types let reload requests and give-ups be told apart in Crashlytics.
	 */
	private class CursorReloadRequested(message: String) : RuntimeException(message)
	private class CursorReloadGaveUp(message: String) : RuntimeException(message)

	/**
	 * Captures as much state about the cursor as possible — position, counts,
	 * closed flag — for an IllegalStateException thrown while reading a row.
	 * Each Cursor property is read inside try/catch because the backing data
	 * structure may itself have been freed mid-walk and touching the property
	 * can throw a second exception.
	 *
	 * The snapshot is logged and sent to Crashlytics together with the
	 * exception as a non-fatal.
	 */
	private fun reportCursorRowFailure(cursor: Cursor, ex: IllegalStateException) {
		val snapshot = buildString {
			append("CursorWindow row read failure ")
			append("position=").append(safeCall { cursor.position }).append(" ")
			append("rowCount=").append(safeCall { cursor.count }).append(" ")
			append("columnCount=").append(safeCall { cursor.columnCount }).append(" ")
			append("isClosed=").append(safeCall { cursor.isClosed }).append(" ")
			// The class name does not touch cursor data, so it needs no safeCall.
			append("cursorClass=").append(cursor.javaClass.simpleName)
		}
		Log.w(TAG, "$snapshot: ${ex.message}", ex)
		val crashlytics = FirebaseCrashlytics.getInstance()
		crashlytics.log(snapshot)
		crashlytics.recordException(ex)
	}

	/**
	 * Companion of [reportCursorRowFailure] — same Throwable-safe snapshot,
	 * but for failures that escape the forward iteration itself (e.g.
	 * moveToFirst() or moveToNext() throws).  Also records the number of
	 * rows loaded so far and the consecutive error count.
	 */
	private fun reportCursorIterationFailure(
		cursor: Cursor,
		loadedSoFar: Int,
		ex: IllegalStateException,
	) {
		val snapshot = buildString {
			append("CursorWindow iteration aborted ")
			append("loadedSoFar=").append(loadedSoFar).append(" ")
			append("position=").append(safeCall { cursor.position }).append(" ")
			append("rowCount=").append(safeCall { cursor.count }).append(" ")
			append("columnCount=").append(safeCall { cursor.columnCount }).append(" ")
			append("isClosed=").append(safeCall { cursor.isClosed }).append(" ")
			append("cursorClass=").append(cursor.javaClass.simpleName).append(" ")
			// The counter is only incremented after this report runs, so +1 gives the count that
			// this failure is about to become.
			append("consecutiveErrors=").append(consecutiveLoadErrors + 1)
		}
		Log.w(TAG, "$snapshot: ${ex.message}", ex)
		val crashlytics = FirebaseCrashlytics.getInstance()
		crashlytics.log(snapshot)
		crashlytics.recordException(ex)
	}

	// Returns the block's result as text, or "n/a(<exception class>)" if it throws.
	private inline fun <T> safeCall(block: () -> T): String = try {
		block().toString()
	} catch (t: Throwable) {
		"n/a(${t.javaClass.simpleName})"
	}

	/**
	 * Sets the current folder shown by the list.
	 */
	fun setCurrentFolder(folder: String) {
		currentFolder.value = folder
	}

	/**
	 * Updates the permission-banner chips.
	 */
	fun setMissingPermissions(permissions: List<Int>) {
		missingPermissions.value = permissions
	}

	/**
	 * Whether the list shows each note's folder.  Defaults to false.
	 */
	fun setShowFolders(show: Boolean) {
		showFolders.value = show
	}

	/**
	 * Sets the empty-state string-resource (default [R.string.no_notes]).
	 */
	fun setEmptyTextResId(resId: Int) {
		emptyTextResId.value = resId
	}

	private fun prepareNotesListUpdate() {
		hideDate = prefs.getBoolean("hide_date", false)
		listDate = prefs.getString("list_date_type", "modified")
		// The column is reset on every call so a changed preference takes effect. "modified" and
		// unknown values use column 6, "created" uses 9 and "reminder" uses 4, the same mapping as
		// dateIndicator.
		dateColumn = 6
		if ("created" == listDate) {
			dateColumn = 9
		}
		if ("reminder" == listDate) {
			dateColumn = 4
		}
		val sortOrder = (prefs.getString("sortorder", "0") ?: "").toInt()
		// Any sort order outside the known range falls back to the first sort field.
		sortField = if (sortOrder in DBNotes.SORT_ORDERS_FIELD.indices) {
			DBNotes.SORT_ORDERS_FIELD[sortOrder]
		} else {
			DBNotes.SORT_ORDERS_FIELD[0]
		}
	}

	// Reads the list query's columns by position.
	private fun Cursor.noteItemFromCursor(priorityHelper: PriorityHelper, dateFormatter: DateFormatter): NoteItem {
		val noteType = this.getInt(2)
		val noteTitle = this.getString(1)
		val priority = this.getInt(8)

		var date: String = context.getString(R.string.emdash)
		if (hideDate) {
			date = ""
		} else {
			val timestamp = this.getLong(dateColumn)
			// Zero or negative timestamps keep the em dash. A hidden date gives an empty string
			// instead.
			if ((timestamp > 0)) {
				date = dateFormatter.formatShortDateTime(Date(timestamp))
			}
		}

		// The subtext follows the sort field. For example, sorting by title shows the title's
		// first character, or an em dash for an empty title. An unknown sort field gives an empty
		// subtext.
		val noteDate: String = when (sortField) {
			"title" -> noteTitle.firstOrNull()?.toString() ?: context.getString(R.string.emdash)
			"priority" -> priorityHelper.getText(priority)
			"type" -> noteTypeIndicator(noteType = noteType)
			"created_at" -> dateIndicator(cursor = this, field = "created_at")
			"modified_at" -> dateIndicator(cursor = this, field = "modified_at")
			"reminder" -> dateIndicator(cursor = this, field = "reminder")
			else -> ""
		}

		// Columns are read by fixed position (DBNotes.LIST_PROJECTION): 0 id, 1 title, 2 type, 3
		// encrypted (only 1 counts), 4 reminder if above 0, 5 sticked if above 0, 7 folder, 8
		// priority and 10 the binary's URI. The query's column order must match.
		return NoteItem(
			id = this.getLong(0),
			type = noteType,
			title = noteTitle,
			isEncrypted = this.getInt(3) == 1,
			hasReminder = this.getLong(4)>0,
			isSticked = this.getInt(5)>0,
			priorityColor = Color(priorityHelper.getColor(priority)),
			date = date,
			folder = Folders.getHumanReadablePath(context, this.getString(7)),
			binaryUri = this.getString(10),
			indicatorString = noteDate,
		)
	}

	private fun noteTypeIndicator(noteType: Int): String {
		return when (noteType) {
			0 -> context.getString(R.string.textnote)
			1 -> context.getString(R.string.voicenote)
			2 -> context.getString(R.string.paintnote)
			3 -> context.getString(R.string.photonote)
			4 -> context.getString(R.string.checklistnote)
			5 -> context.getString(R.string.durablechecklistnote)
			6 -> context.getString(R.string.gallerynote)
			// Type 7 and any other unlisted value fall through to the em dash.
			8 -> context.getString(R.string.videonote)
			else -> context.getString(R.string.emdash)
		}
	}

	private fun dateIndicator(cursor: Cursor, field: String): String {
		val columnIndex = when (field) {
			"reminder" -> 4
			"created_at" -> 9
			"modified_at" -> 6
			else -> -1
		}
		// An unknown field returns the em dash without reading the cursor.
		if (columnIndex == -1) return context.getString(R.string.emdash)

		val timestamp = cursor.getLong(columnIndex)
		val date: Date? = if (timestamp > 0) Date(timestamp) else null

		return date?.let {
			dateFormatter.formatShortDate(it)
		} ?: run {
			context.getString(R.string.emdash)
		}
	}

	private companion object {
		const val TAG = "NotesListBridge"
		// One reload is requested after a failed iteration; if the next
		// iteration fails as well, the bridge gives up and reports the failure.
		const val MAX_RELOAD_ATTEMPTS = 2
	}
}
