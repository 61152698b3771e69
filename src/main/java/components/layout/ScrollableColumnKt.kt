/*
 * Builds a vertically scrolling area whose scrollbar appears only while the pointer hovers over
 * it, with top and bottom blinker slots. ScrollableColumn puts the content in a scrolled Column
 * and passes a scrollbar adapter for the same ScrollState to VerticalScrollable.
 * VerticalScrollable stacks the blinkers, the content and the scrollbar in one Box and tracks
 * hover in a remembered boolean state.
 */
package components.layout

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.v2.ScrollbarAdapter
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.unit.Dp

import compose.components.DEFAULT_BLINKER_HEIGHT
import compose.components.DefaultScrollbarPaddings
import compose.components.VerticalScrollbar

import jewel.unit

/**
 * By default the padding is zero horizontally and DEFAULT_BLINKER_HEIGHT at top and bottom, so the
 * first and last items clear the blinker areas.
 */
@Composable
public fun ScrollableColumn(
    modifier: Modifier = Modifier,
    paddings: PaddingValues = PaddingValues(0.unit, DEFAULT_BLINKER_HEIGHT),
    scrollState: ScrollState = rememberScrollState(),
    content: @Composable () -> Unit,
) {
    // One scrollState drives both the Column and the adapter, which keeps the scrollbar thumb in
    // step with the column's offset.
    VerticalScrollable(rememberScrollbarAdapter(scrollState), modifier, paddings, content = {
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(scrollState).padding(paddings),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            content()
        }
    })
}

/**
 * Does not scroll anything itself, so the content must scroll with the state behind
 * scrollbarAdapter.
 */
@Composable
public fun VerticalScrollable(
    scrollbarAdapter: ScrollbarAdapter,
    modifier: Modifier = Modifier,
    paddings: PaddingValues = PaddingValues(0.unit, DEFAULT_BLINKER_HEIGHT),
    topBlinker: @Composable BoxScope.(Dp) -> Unit = ComposableSingletonsScrollableColumnKt.topBlinker,
    bottomBlinker: @Composable BoxScope.(Dp) -> Unit = ComposableSingletonsScrollableColumnKt.bottomBlinker,
    scrollbarPaddings: PaddingValues = DefaultScrollbarPaddings,
    content: @Composable () -> Unit,
) {
    // Hidden until the first hover, and remembered so recomposition does not reset it.
    val scrollbarVisibleState = remember { mutableStateOf(false) }
    // The scrollbar is shown only while the pointer is over the area
    val onExit: () -> Boolean = remember(scrollbarVisibleState) {
        {
            scrollbarVisibleState.value = false
            // Returning false leaves the event unconsumed, so other handlers still receive it.
            false
        }
    }
    val onEnter: () -> Boolean = remember(scrollbarVisibleState) {
        {
            scrollbarVisibleState.value = true
            false
        }
    }
    // Box draws children in order, so the scrollbar and bottom blinker sit above the content.
    Box(
        modifier.pointerMoveFilter(onExit = onExit, onEnter = onEnter),
        contentAlignment = Alignment.TopStart,
    ) {
        // Each blinker gets the matching vertical padding as its height.
        topBlinker(paddings.calculateTopPadding())
        content()
        VerticalScrollbar(
            scrollbarVisibleState.value,
            scrollbarAdapter,
            Modifier.align(Alignment.TopEnd),
            paddings = scrollbarPaddings,
        )
        bottomBlinker(paddings.calculateBottomPadding())
    }
}
