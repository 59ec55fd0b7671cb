/*
 * Draws one note as a clickable list row in Jetpack Compose, with a long-press context menu that
 * opens near the touch point. NoteRowView reads fields of a NoteItem and lays them out either
 * compactly, with title and date on one line, or in full, with title, indicator icons, date and an
 * optional folder line. A pointer filter stores the latest touch position in remembered state. The
 * long-click handler fetches menu items from the caller's callback and opens a DropdownMenu,
 * offset by that position converted to dp. Preview functions render the row in several
 * configurations, including right-to-left.
 */
package de.lorleren.android.noteeverything.ui.noteslist.compose

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.compose.ColorIndicator
import de.lorleren.android.noteeverything.compose.ContextMenuItem
import de.lorleren.android.noteeverything.compose.TextBodyLarge
import de.lorleren.android.noteeverything.compose.TextBodyMedium

/**
 * Picks Rtl or Ltr from the ambient layout direction. It reads a CompositionLocal, so it can only
 * be used during composition.
 */
val TextDirection.Companion.Inherit: TextDirection
    @Composable get() =
        if (LocalLayoutDirection.current == LayoutDirection.Rtl)
            Rtl else Ltr

/**
 * Returns the bare dp value as a Float, so callers wrap it again with .dp. For example, 300 px at
 * density 2.0 gives 150f.
 */
@Composable
fun pxToDp(px: Float) = with(LocalDensity.current) { px.toDp().value }

//region NoteRowView (General)
@OptIn(ExperimentalFoundationApi::class, ExperimentalComposeUiApi::class)
@Composable
fun NoteRowView(
    item: NoteItem,
    modifier: Modifier = Modifier,
    onClick: ((NoteItem) -> Unit)? = null,
    showCheckbox: Boolean = false,
    checked: Boolean = false,
    contextMenuItems: ((NoteItem) -> List<ContextMenuItem>?)? = null,
    onContextMenuItemClick: ((ContextMenuItem, NoteItem) -> Unit)? = null,
    showFolder: Boolean = false,
    compact: Boolean = false,
    showUri: Boolean = false
) {
    // Remembered across recompositions: the last touch position in pixels, whether the menu is
    // open, and the item list captured at the last long press. The menu keeps showing that list
    // until the next long press replaces it.
    var pressOffset = remember { mutableStateOf(Offset.Zero) }
    var expanded = remember { mutableStateOf(false) }
    var menuItems = remember { mutableStateOf<List<ContextMenuItem>?>(null) }
    Box(contentAlignment = Alignment.TopStart) {
        Row(
            modifier = modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min)
                .pointerInteropFilter {
                    // Records the position of every pointer event relative to the row. Returning
                    // false leaves the event unconsumed, so combinedClickable below still receives
                    // the clicks and long clicks.
                    pressOffset.value = Offset(it.x, it.y)
                    false
                }
                .combinedClickable(
                    onClick = { onClick?.invoke(item) },
                    onLongClick = {
                        menuItems.value = contextMenuItems?.invoke(item)
                        if ((menuItems.value ?: emptyList()).isNotEmpty()) {
                            // The menu opens only for a non-empty list. A null callback, a null
                            // result or an empty list all leave it closed.
                            expanded.value = true
                        }
                    },
                    onLongClickLabel = ""
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // No change callback is passed, so the checked state here comes only from the caller's
            // checked parameter.
            if (showCheckbox) {
                Checkbox(
                        checked = checked,
                        modifier = Modifier
                                .padding(horizontal = 8.dp)
                )
            }

            ColorIndicator(item.priorityColor)

            // The binary URI reaches NoteTypeIcon only when showUri is true; otherwise null is
            // passed.
            val showUriString = if (showUri) item.binaryUri else null
            NoteTypeIcon(item.type, Modifier.padding(start = 4.dp), showUriString)

            Column(Modifier.padding(horizontal = 8.dp, vertical = 10.dp)) {
                // In compact mode the title takes all the width left over by weight, and the date
                // sits at the end of the same line. Compact mode never shows the indicator icons
                // or the folder line, whatever showFolder says.
                if (compact) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        TextBodyLarge(
                                text = item.title,
                                fontSize = 18.sp,
                                modifier = Modifier.weight(1f)
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        TextBodyMedium(
                                text = item.date
                        )
                    }
                } else {
                    TextBodyLarge(
                        text = item.title,
                        modifier = Modifier.fillMaxWidth()
                    )

                    Row(
                        modifier = Modifier
                            .padding(vertical = 8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Each icon gets its own visibility flag, while the 8 dp spacers between
                        // them are always present.
                        IndicatorIcon(
                                drawableResId = R.drawable.ic_16_ind_encrypted,
                                visible = item.isEncrypted
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        IndicatorIcon(
                                drawableResId = R.drawable.ic_16_ind_reminder,
                                visible = item.hasReminder
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        IndicatorIcon(
                                drawableResId = R.drawable.ic_16_ind_sticked,
                                visible = item.isSticked
                        )

                        // The weighted spacer absorbs the leftover width and pushes the date to
                        // the end edge.
                        Spacer(modifier = Modifier.weight(1f))
                        TextBodyMedium(
                                text = item.date
                        )
                    }

                    // Long folder names are cut to a single line with an ellipsis, so the row
                    // height stays bounded.
                    if (showFolder) {
                        Row(
                             verticalAlignment = Alignment.CenterVertically
                        ) {
                            IndicatorIcon(
                                    drawableResId = R.drawable.ic_16_ind_folder,
                                    visible = true
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            TextBodyMedium(
                                    text = item.folder,
                                    modifier = Modifier.fillMaxWidth(),
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1
                            )
                        }
                    }
                }
            }
        }

        // The menu box is a sibling of the row inside the outer TopStart box. Both therefore start
        // at the same corner, and the stored row-relative touch position can serve directly as the
        // menu offset.
        Box(contentAlignment = Alignment.TopStart) {
            DropdownMenu(
                expanded = expanded.value,
                onDismissRequest = { expanded.value = false },
                offset = DpOffset(pxToDp(pressOffset.value.x).dp, pxToDp(pressOffset.value.y).dp)
            ) {
                // Iterates the list captured at the long press. A click first closes the menu,
                // then reports both the chosen item and this note. Items with enabled false are
                // still listed.
                for (menuItem in menuItems.value ?: emptyList()) {
                    DropdownMenuItem(
                        text = { Text(menuItem.title) },
                        onClick = {
                            expanded.value = false
                            onContextMenuItemClick?.invoke(menuItem, item)
                        },
                        enabled = menuItem.enabled
                    )
                }
            }
        }
    }
}
//endregion

//region NoteRowViewPreview
@Preview
@Composable
fun DefaultNoteRowPreview(
    @PreviewParameter(NoteItemPreviewProvider::class) item: NoteItem) {
    // Default configuration: no checkbox, no folder, full layout.
    MaterialTheme {
        NoteRowView(item = item)
    }
}


@Preview
@Composable
fun DefaultNoteRowPreviewRtl(
    @PreviewParameter(NoteItemPreviewProvider::class) item: NoteItem)
{
    // Forces a right-to-left layout direction to check that the row mirrors.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        MaterialTheme {
            NoteRowView(item = item)
        }
    }
}


@Preview
@Composable
fun SmallNoteRowPreview(
    @PreviewParameter(NoteItemPreviewProvider::class) item: NoteItem)
{
    MaterialTheme {
        // Compact layout, with title and date on a single line.
        NoteRowView(item = item, compact = true)
    }
}


@Preview
@Composable
fun NoteRowWithFolderPreview(
    @PreviewParameter(NoteItemPreviewProvider::class) item: NoteItem)
{
    MaterialTheme {
        // Full layout including the folder line.
        NoteRowView(item = item, showFolder = true)
    }
}


@Preview
@Composable
fun NoteRowWithCheckboxesPreview(
    @PreviewParameter(NoteItemPreviewProvider::class) item: NoteItem)
{
    MaterialTheme {
        // Stacks an unchecked and a checked row so the two states can be compared side by side.
        Column {
            NoteRowView(item = item, showCheckbox = true, showFolder = true)
            NoteRowView(item = item, showCheckbox = true, checked = true, showFolder = true)
        }
    }
}
//endregion
