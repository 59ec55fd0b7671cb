/*
 * Holds the display fields of one notes-list row, with date, folder and indicator as strings and
 * binaryUri defaulting to null.
 */
package de.lorleren.android.noteeverything.ui.noteslist.compose

import androidx.compose.ui.graphics.Color

data class NoteItem(
    val id: Long,
    val type: Int,
    val title: String,
    val isEncrypted: Boolean,
    val hasReminder: Boolean,

    val isSticked: Boolean,

    val priorityColor: Color,

    val date: String,
    val folder: String,

    val binaryUri: String? = null,

    val indicatorString: String,
)
