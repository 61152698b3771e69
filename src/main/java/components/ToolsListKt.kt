package components

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.unit.IntSize
import jewel.getUnit

val LocalViewportSize: ProvidableCompositionLocal<IntSize> =
    compositionLocalOf { IntSize.Zero }

val LocalViewportScrollState: ProvidableCompositionLocal<ScrollState> =
    compositionLocalOf { ScrollState(0) }
private val DEFAULT_TOOL_ICON_SIZE = getUnit(6)
private const val openingStateDuration = 3000L
