/*
 * Supplies sample NoteItem values for Compose previews. NoteItemPreviewProvider yields three items
 * that cover a long title, an encrypted sticked note, a deep folder path and the recycle bin
 * folder. A separate provider feeds type codes to icon previews, and MultiPreview pairs light and
 * dark rendering. Two top-level items give fixed single samples.
 */
package de.lorleren.android.noteeverything.ui.noteslist.compose

import android.content.res.Configuration
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import kotlin.sequences.Sequence
import kotlin.sequences.sequenceOf

class NoteItemPreviewProvider : PreviewParameterProvider<NoteItem> {
    /**
     * Each entry exercises different fields. The first has an overlong title and cyan priority.
     * The second is encrypted and sticked, with a transparent color and a four-level folder path.
     * The third has a date and the recycle bin folder.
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

/**
 * The type codes that NoteTypeIcon draws, 7 left out as it has no icon of its own.
 */
class NoteTypePreviewParamenterProvider : PreviewParameterProvider<Int> {
    override val values: Sequence<Int> = sequenceOf(0, 1, 2, 3, 4, 5, 6, 8)
}

/**
 * Renders a preview in light and in dark mode.
 */
@Preview(name = "Light")
@Preview(name = "Dark", uiMode = Configuration.UI_MODE_NIGHT_YES)
annotation class MultiPreview

/**
 * A plain note with a reminder, red priority and indicator S, for previews that need one fixed
 * item.
 */
val PreviewNoteItem = NoteItem(
    id = 1,
    type = 0,
    title = "Shopping",
    isEncrypted = false,
    hasReminder = true,
    isSticked = false,
    priorityColor = Color.Red,
    date = "06.09.1980",
    folder = "Notes",
    indicatorString = "S"
)

/**
 * A sticked item of type 4 with transparent priority, whose distinct id lets it sit beside
 * PreviewNoteItem in a preview.
 */
val PreviewNoteItemHabits = NoteItem(
    id = 2,
    type = 4,
    title = "Habits",
    isEncrypted = false,
    hasReminder = false,
    isSticked = true,
    priorityColor = Color.Transparent,
    date = "07.09.1980",
    folder = "Notes",
    indicatorString = "H"
)
