package components

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.unit.IntSize
import jewel.getUnit

val LocalViewportSize: ProvidableCompositionLocal<IntSize> =
    compositionLocalOf(defaultFactory = LocalViewportSizeDefault)

val LocalViewportScrollState: ProvidableCompositionLocal<ScrollState> =
    compositionLocalOf(defaultFactory = LocalViewportScrollStateDefault)
// The string table the tool list's pieces share; its encoded text is not in the tree, so every entry is empty.
internal val toolsListStrings: Array<String> = Array(75) { "" }

internal val DEFAULT_TOOL_ICON_SIZE = getUnit(6)
private const val openingStateDuration = 3000L
