package de.lorleren.android.noteeverything.ui.noteslist.compose

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import kotlin.sequences.Sequence
import kotlin.sequences.sequenceOf

/**
 * The samples cover layout extremes: a title meant to be cut off, a deep folder path, and a
 * filled-in date. They also mix encrypted, sticked, transparent and coloured priority.
 */
class NoteItemPreviewProvider : PreviewParameterProvider<NoteItem> {
    /**
     * Each element of this sequence is rendered as its own preview.
     */
    override val values: Sequence<NoteItem> = sequenceOf(
            NoteItem(
                id = 1,
                type = 0,
                title = "Title with really long text that should be cut off",
                isEncrypted = false,
                hasReminder = false,
                isSticked = false,
                priorityColor = Color.Cyan,
                date = "",
                folder = "Folder",
                indicatorString = ""
            ),
            NoteItem(
                id = 2,
                type = 1,
                title = "1. Title",
                isEncrypted = true,
                hasReminder = false,
                isSticked = true,
                priorityColor = Color.Transparent,
                date = "",
                folder = "Folder > Subfolder > Subsubfolder > Subsubsubfolder",
                indicatorString = ""
            ),
            NoteItem(
                id = 2,
                type = 2,
                title = "Title",
                isEncrypted = false,
                hasReminder = false,
                isSticked = true,
                priorityColor = Color.Green,
                date = "06.09.1980",
                folder = "Recycle bin",
                indicatorString = ""
            )
        )
}
