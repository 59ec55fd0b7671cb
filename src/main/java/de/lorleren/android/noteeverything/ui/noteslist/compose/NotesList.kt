/*
 * Renders the notes screen as a column of optional missing-permission rows, the folder bar, an
 * optional announcement and then either an empty-state text or the note list with a fast-scroll
 * bar. One lazy list state is shared by the list and the scrollbar, so dragging the thumb scrolls
 * the rows and scrolling the rows moves the thumb. The scrollbar's interaction source reports
 * drags, which fade in a bubble showing the first visible note's indicator string.
 * defaultMaterialScrollbarStyle supplies the scrollbar look, and two previews show the filled and
 * empty states inside AppTheme.
 */
package de.lorleren.android.noteeverything.ui.noteslist.compose

import androidx.annotation.StringRes
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsDraggedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.compose.ContextMenuItem
import de.lorleren.android.noteeverything.compose.TextBodyMedium
import de.lorleren.android.noteeverything.compose.theme.AppTheme
import de.lorleren.android.noteeverything.view.EdgeToEdgeHelper

import io.github.oikvpqya.compose.fastscroller.ScrollbarStyle
import io.github.oikvpqya.compose.fastscroller.ThumbStyle
import io.github.oikvpqya.compose.fastscroller.TrackStyle
import io.github.oikvpqya.compose.fastscroller.VerticalScrollbar
import io.github.oikvpqya.compose.fastscroller.rememberScrollbarAdapter

/**
 * A 200 ms tween that fades the scroll indicator bubble in when a drag starts and out after it
 * ends.
 */
private val FadeAnimationSpec = tween<Float>(200)

/**
 * Every callback is optional; the permission and announcement callbacks are called with ?.invoke,
 * so passing null turns those clicks into no-ops, while the row callbacks are passed on to
 * NoteRowView as they are.
 */
@Composable
fun NotesList(
    currentFolder: String,
    data: List<NoteItem>,
    onItemClick: ((NoteItem) -> Unit)? = null,
    multiSelection: Boolean = false,
    selectedItemIds: List<Long> = listOf(),
    onCreateContextMenu: ((NoteItem) -> List<ContextMenuItem>)? = null,
    onContextMenuItemSelected: ((ContextMenuItem, NoteItem) -> Unit)? = null,
    missingPermissions: List<Int> = listOf(),
    onPermissionClose: ((Int) -> Unit)? = null,
    onPermissionGrant: ((Int) -> Unit)? = null,
    showFolder: Boolean = false,
    smallRows: Boolean = false,
    @StringRes emptyTextRes: Int = R.string.no_notes,
    photoPreview: Boolean = false,
    announcement: String? = null,
    onAnnouncementDismiss: (() -> Unit)? = null,
    onAnnouncementAction: (() -> Unit)? = null,
) {
    // Remembered across recompositions and passed to both the LazyColumn and the scrollbar
    // adapter, so the two always agree on the scroll position.
    val listState = rememberLazyListState()
    // Keyed on currentFolder, so the effect runs on first composition and again whenever the
    // folder string changes, resetting the position for the new folder's notes.
    LaunchedEffect(currentFolder) {
        listState.scrollToItem(0) // Als erstes Element
    }
    Column {
        if (missingPermissions.isNotEmpty()) {
            Column() {
                // Adds one row per entry, so a duplicated permission id shows two identical rows.
                for (i in missingPermissions) {
                    MissingPermissionRow(i, { onPermissionClose?.invoke(it) }, { onPermissionGrant?.invoke(it) })
                }
            }
        }
        FolderBar(
            currentFolder
        )
        // Only a null announcement hides the banner; an empty string still renders it.
        announcement?.let {
            OfferAnnouncement(
                text = announcement,
                onClick = { onAnnouncementAction?.invoke() },
                onCloseClick = { onAnnouncementDismiss?.invoke() },
                modifier = Modifier.padding(8.dp)
            )
        }
        // The empty branch uses a single-item list without listState, so no scrollbar or indicator
        // is composed here.
        if (data.isEmpty()) {
            LazyColumn {
                item {
                    TextBodyMedium(
                        text = stringResource(id = emptyTextRes),
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = 16.dp, vertical = 16.dp)
                    )
                }
            }
        } else {
            val scrollState = listState
            // Shared with VerticalScrollbar, so dragging the thumb is what makes isDragged true.
            val source = remember { MutableInteractionSource() }
            val isDragged by source.collectIsDraggedAsState()
            // Animates toward 1 while the thumb is held and back to 0 after release, taking 200 ms
            // each way.
            val fadeAlpha by animateFloatAsState(
                targetValue = if (isDragged) 1f else 0f,
                animationSpec = FadeAnimationSpec
            )
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(end = 4.dp),
                    state = scrollState // Binden
                ) {
                    // Rows are keyed by item.id, so ids must be unique within data; LazyColumn
                    // rejects duplicate keys at runtime.
                    itemsIndexed(data, key = { _, item -> item.id }) { index, item ->
                        NoteRowView(
                            item = item,
                            onClick = onItemClick,
                            showCheckbox = multiSelection,
                            checked = item.id in selectedItemIds,
                            contextMenuItems = onCreateContextMenu,
                            onContextMenuItemClick = onContextMenuItemSelected,
                            showFolder = showFolder,
                            compact = smallRows,
                            showUri = photoPreview
                        )
                        // Draws dividers only between rows; for three notes that gives two
                        // dividers, after indices 0 and 1.
                        if (index != data.size - 1) {
                            HorizontalDivider(color = Color.Gray.copy(alpha = 0.12f))
                        }
                        // Only after the last row, and only with a top toolbar, an empty box sized
                        // by the navigation bar insets is added so the final note can scroll above
                        // the navigation bar.
                        if (index == data.size - 1) {
                            if (EdgeToEdgeHelper.usesTopToolbar(LocalContext.current)) {
                                Box(
                                    modifier = Modifier.padding(WindowInsets.navigationBars.asPaddingValues())
                                )
                            }
                        }
                    }
                }

                // The scrollbar is overlaid on the right edge of the Box at full height and reads
                // the same scrollState as the list.
                VerticalScrollbar(
                    adapter = rememberScrollbarAdapter(scrollState),
                    style = defaultMaterialScrollbarStyle(),
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .fillMaxHeight(),
                    false,
                    interactionSource = source,
                    false,
                    indicatorContent = { offset, _ ->
                        if (fadeAlpha != 0f) {
                            // Uses the first visible row rather than the row under the thumb, so
                            // the bubble names the note at the top of the viewport.
                            val index = scrollState.firstVisibleItemIndex
                            // Guards against a stale index when data shrinks before the scroll
                            // state catches up, which would otherwise make data[index] throw.
                            if (index in 0..<data.size) {
                                Box(
                                    modifier = Modifier
                                        .align(Alignment.TopEnd)
                                        .padding(end = 36.dp)
                                        .graphicsLayer {
                                            // Clamps the offset so the bubble is never drawn above
                                            // the top of the scrollbar area.
                                            translationY = offset.coerceAtLeast(0f)
                                            // Alpha is applied in the graphics layer, so the fade
                                            // redraws the bubble without changing its layout.
                                            alpha = fadeAlpha
                                        }
                                        .clip(RoundedCornerShape(8.dp))
                                        .background(MaterialTheme.colorScheme.secondary),
                                ) {
                                    // Shows one line of at least 48 dp width, right-aligned, so
                                    // short and long indicator strings stay at the same right
                                    // edge.
                                    Text(
                                        text = data[index].indicatorString,
                                        modifier = Modifier
                                            .padding(12.dp)
                                            .widthIn(min = 48.dp)
                                            .wrapContentSize(),
                                        color = MaterialTheme.colorScheme.onSecondary,
                                        textAlign = TextAlign.End,
                                        maxLines = 1
                                    )
                                }
                            }
                        }
                    }
                )
            }
        }
    }
}

/**
 * Builds an 8 dp thumb with a 48 dp minimum height in the theme's secondary color for both hover
 * states, on a fully transparent track so only the thumb is visible.
 */
@Composable
fun defaultMaterialScrollbarStyle(): ScrollbarStyle {
    return ScrollbarStyle(
        minimalHeight = 48.dp,
        thickness = 8.dp,
        hoverDurationMillis = 300,
        thumbStyle = ThumbStyle(
            shape = RoundedCornerShape(4.dp),
            unhoverColor = Color(MaterialTheme.colorScheme.secondary.toArgb()),
            hoverColor = Color(MaterialTheme.colorScheme.secondary.toArgb()),
        ),
        trackStyle = TrackStyle(
            shape = RoundedCornerShape(4.dp),
            unhoverColor = Color.Transparent,
            hoverColor = Color.Transparent,
        ),
    )
}

/**
 * Previews the filled list with two sample notes and the default options.
 */
@MultiPreview
@Composable
fun NoteListPreview() {
    AppTheme {
        NotesList(
            currentFolder = "Notizen",
            data = listOf(PreviewNoteItem, PreviewNoteItemHabits)
        )
    }
}

/**
 * Previews the empty-list branch, which shows the default no-notes text.
 */
@MultiPreview
@Composable
fun EmptyItemPreview() {
    AppTheme {
        NotesList(
            currentFolder = "Notizen",
            data = listOf()
        )
    }
}
