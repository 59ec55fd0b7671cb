/*
 * Keeps two stored composable lambdas that call NotesList with fixed sample data. One has no
 * notes, a search query and two missing-permission messages. The other has fourteen notes and is
 * flagged as a favorite list. Because they are vals of a singleton object, each lambda is created
 * once and then reused. Both pass the same two permission string resources, so the two renders
 * differ only in the notes, the search query and the favorite flag. Neither lambda reads any
 * state, so what appears depends only on the fixed arguments and on NotesList itself.
 */
package de.lorleren.android.noteeverything.ui.noteslist.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import de.lorleren.android.noteeverything.R

/**
 * The object name and the member names hold a dollar sign, which Kotlin allows only inside
 * backticks. Any code that refers to them must quote them the same way. The members are internal,
 * so only code in the same module can reach them. Each one is a composable function type that
 * takes no arguments and returns Unit. It therefore has to be invoked from a composable context,
 * like any other composable.
 */
object `ComposableSingletons$NotesListKt` {
    /**
     * Covers the empty case. notesList is an empty list, so NotesList renders with no notes while
     * still getting the search query Test and both permission messages. isFavoriteList is not
     * passed, so NotesList's own default applies; the call compiles only because NotesList
     * declares a default for it. Each permission entry is an Int string resource id, and the pair
     * matches the one in the other lambda, so a change to those resources shows in both renders.
     */
    internal val `lambda$1889845922`: @Composable () -> Unit = {
        NotesList(
            title = "Folder",
            notesList = emptyList<NoteItem>(),
            missingPermissions =
                listOf(
                    R.string.notification_permission_missing,
                    R.string.exact_alarm_permission_missing,
                ),
            searchQuery = "Test",
        )
    }

    /**
     * Fills the list with fourteen notes whose ids run from 1 to 14, so every entry differs at
     * least by id. The first note stands apart: Hello World, type 0, not collapsed, not selected,
     * not default, transparent. Notes 2 to 14 are the same apart from their id: Hello Paint, type
     * 2, collapsed, selected, default and green. Every note uses folderName Folder. searchQuery is
     * left out here, so NotesList's default applies, while isFavoriteList is set to true.
     */
    internal val `lambda$_435081662`: @Composable () -> Unit = {
        NotesList(
            title = "Folder",
            notesList =
                listOf<NoteItem>(
                    NoteItem(
                        id = 1L,
                        type = 0,
                        title = "Hello World",
                        collapsed = false,
                        selected = false,
                        default = false,
                        color = Color.Transparent,
                        excerpt = "",
                        folderName = "Folder",
                        iconTint = "",
                    ),
                    NoteItem(
                        id = 2L,
                        type = 2,
                        title = "Hello Paint",
                        collapsed = true,
                        selected = true,
                        default = true,
                        color = Color.Green,
                        excerpt = "",
                        folderName = "Folder",
                        iconTint = "",
                    ),
                    NoteItem(
                        id = 3L,
                        type = 2,
                        title = "Hello Paint",
                        collapsed = true,
                        selected = true,
                        default = true,
                        color = Color.Green,
                        excerpt = "",
                        folderName = "Folder",
                        iconTint = "",
                    ),
                    NoteItem(
                        id = 4L,
                        type = 2,
                        title = "Hello Paint",
                        collapsed = true,
                        selected = true,
                        default = true,
                        color = Color.Green,
                        excerpt = "",
                        folderName = "Folder",
                        iconTint = "",
                    ),
                    NoteItem(
                        id = 5L,
                        type = 2,
                        title = "Hello Paint",
                        collapsed = true,
                        selected = true,
                        default = true,
                        color = Color.Green,
                        excerpt = "",
                        folderName = "Folder",
                        iconTint = "",
                    ),
                    NoteItem(
                        id = 6L,
                        type = 2,
                        title = "Hello Paint",
                        collapsed = true,
                        selected = true,
                        default = true,
                        color = Color.Green,
                        excerpt = "",
                        folderName = "Folder",
                        iconTint = "",
                    ),
                    NoteItem(
                        id = 7L,
                        type = 2,
                        title = "Hello Paint",
                        collapsed = true,
                        selected = true,
                        default = true,
                        color = Color.Green,
                        excerpt = "",
                        folderName = "Folder",
                        iconTint = "",
                    ),
                    NoteItem(
                        id = 8L,
                        type = 2,
                        title = "Hello Paint",
                        collapsed = true,
                        selected = true,
                        default = true,
                        color = Color.Green,
                        excerpt = "",
                        folderName = "Folder",
                        iconTint = "",
                    ),
                    NoteItem(
                        id = 9L,
                        type = 2,
                        title = "Hello Paint",
                        collapsed = true,
                        selected = true,
                        default = true,
                        color = Color.Green,
                        excerpt = "",
                        folderName = "Folder",
                        iconTint = "",
                    ),
                    NoteItem(
                        id = 10L,
                        type = 2,
                        title = "Hello Paint",
                        collapsed = true,
                        selected = true,
                        default = true,
                        color = Color.Green,
                        excerpt = "",
                        folderName = "Folder",
                        iconTint = "",
                    ),
                    NoteItem(
                        id = 11L,
                        type = 2,
                        title = "Hello Paint",
                        collapsed = true,
                        selected = true,
                        default = true,
                        color = Color.Green,
                        excerpt = "",
                        folderName = "Folder",
                        iconTint = "",
                    ),
                    NoteItem(
                        id = 12L,
                        type = 2,
                        title = "Hello Paint",
                        collapsed = true,
                        selected = true,
                        default = true,
                        color = Color.Green,
                        excerpt = "",
                        folderName = "Folder",
                        iconTint = "",
                    ),
                    NoteItem(
                        id = 13L,
                        type = 2,
                        title = "Hello Paint",
                        collapsed = true,
                        selected = true,
                        default = true,
                        color = Color.Green,
                        excerpt = "",
                        folderName = "Folder",
                        iconTint = "",
                    ),
                    NoteItem(
                        id = 14L,
                        type = 2,
                        title = "Hello Paint",
                        collapsed = true,
                        selected = true,
                        default = true,
                        color = Color.Green,
                        excerpt = "",
                        folderName = "Folder",
                        iconTint = "",
                    ),
                ),
            missingPermissions =
                listOf(
                    R.string.notification_permission_missing,
                    R.string.exact_alarm_permission_missing,
                ),
            isFavoriteList = true,
        )
    }
}
