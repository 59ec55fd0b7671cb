// Stands in for io.github.oikvpqya.compose.fastscroller (fastscroller-core), whose only served
// artifact (fastscroller-core-jvm) is built for desktop Compose and needs
// androidx.compose.foundation.v2.ScrollbarAdapter, which Android's foundation lacks. Only the
// members the notes list calls: a plain vertical scrollbar whose thumb can be dragged.
package io.github.oikvpqya.compose.fastscroller

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsDraggedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

data class ThumbStyle(val shape: Shape, val unhoverColor: Color, val hoverColor: Color)

data class TrackStyle(val shape: Shape, val unhoverColor: Color, val hoverColor: Color)

data class ScrollbarStyle(
    val minimalHeight: Dp,
    val thickness: Dp,
    val hoverDurationMillis: Int,
    val thumbStyle: ThumbStyle,
    val trackStyle: TrackStyle,
)

/** Scroll position and sizes of a lazy list in pixels, estimated from the visible items. */
class ScrollbarAdapter(private val state: LazyListState) {
    private val itemSize: Double
        get() = state.layoutInfo.visibleItemsInfo.let { if (it.isEmpty()) 0.0 else it.sumOf { i -> i.size }.toDouble() / it.size }
    val contentSize: Double get() = itemSize * state.layoutInfo.totalItemsCount
    val viewportSize: Double get() = (state.layoutInfo.viewportEndOffset - state.layoutInfo.viewportStartOffset).toDouble()
    val scrollOffset: Double get() = itemSize * state.firstVisibleItemIndex + state.firstVisibleItemScrollOffset

    suspend fun scrollTo(offset: Double) {
        if (itemSize <= 0.0) return
        val target = offset.coerceIn(0.0, (contentSize - viewportSize).coerceAtLeast(0.0))
        val index = (target / itemSize).toInt()
        state.scrollToItem(index, (target - index * itemSize).roundToInt())
    }
}

@Composable
fun rememberScrollbarAdapter(scrollState: LazyListState): ScrollbarAdapter = remember(scrollState) { ScrollbarAdapter(scrollState) }

/**
 * Draws the track and thumb in [modifier]'s bounds, then [indicatorContent] with the thumb's top in pixels
 * and whether the thumb is being dragged, in the caller's layout scope.
 */
@Composable
fun VerticalScrollbar(
    adapter: ScrollbarAdapter,
    style: ScrollbarStyle,
    modifier: Modifier = Modifier,
    reverseLayout: Boolean = false,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    enablePressToScroll: Boolean = false,
    indicatorContent: @Composable (offset: Float, isVisible: Boolean) -> Unit = { _, _ -> },
) {
    val scope = rememberCoroutineScope()
    var trackPx by remember { mutableIntStateOf(0) }
    val density = LocalDensity.current
    val dragged by interactionSource.collectIsDraggedAsState()
    val content = adapter.contentSize
    val viewport = adapter.viewportSize
    val maxScroll = (content - viewport).coerceAtLeast(0.0)
    val thumbPx = if (content <= 0.0) 0f
        else maxOf((trackPx * viewport / content).toFloat(), with(density) { style.minimalHeight.toPx() }).coerceAtMost(trackPx.toFloat())
    val room = trackPx - thumbPx
    val fraction = if (maxScroll > 0.0) (adapter.scrollOffset / maxScroll).toFloat().coerceIn(0f, 1f) else 0f
    val thumbTop = room * (if (reverseLayout) 1f - fraction else fraction)
    val dragState = rememberDraggableState { delta ->
        if (room > 0f) scope.launch { adapter.scrollTo(adapter.scrollOffset + delta * maxScroll / room * (if (reverseLayout) -1 else 1)) }
    }
    // Hover colours show only while the thumb is dragged and switch at once, because this stub
    // tracks no hover and never reads hoverDurationMillis; the library also shows them while the
    // pointer hovers and fades between colours over that duration.
    val thumbColor = if (dragged) style.thumbStyle.hoverColor else style.thumbStyle.unhoverColor
    val trackColor = if (dragged) style.trackStyle.hoverColor else style.trackStyle.unhoverColor
    Box(modifier.width(style.thickness).onSizeChanged { trackPx = it.height }.background(trackColor, style.trackStyle.shape)) {
        if (maxScroll > 0.0) {
            Box(
                Modifier.offset { IntOffset(0, thumbTop.roundToInt()) }
                    .height(with(density) { thumbPx.toDp() })
                    .fillMaxWidth()
                    .background(thumbColor, style.thumbStyle.shape)
                    .draggable(dragState, Orientation.Vertical, interactionSource = interactionSource)
            )
        }
    }
    indicatorContent(thumbTop, dragged)
}
