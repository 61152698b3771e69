/*
 * Two Modifier extensions turn pointer enter and exit into visual feedback. hoverable keeps a
 * Boolean hover flag, supplied by the caller or remembered locally, and paints hoverColor while
 * hovered and enabled, otherwise backgroundColor. hoverIndication instead reports hover to a
 * MutableInteractionSource as press interactions: Press on enter at the last known pointer
 * position, Release on exit, and Cancel when the modifier leaves composition.
 */
package compose.components.decorations

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerMoveFilter
import kotlinx.coroutines.launch
import unnamed.HOVER_BACKGROUND

fun Modifier.hoverable(
    state: MutableState<Boolean>? = null,
    hoverColor: Color? = null,
    backgroundColor: Color = run {
        Color.Transparent
    },
    enabled: Boolean = true,
): Modifier = composed {
    // A caller-supplied state lets outside code read or drive the hover flag; otherwise a
    // remembered one keeps it across recompositions.
    val state = state ?: remember {
        mutableStateOf(false)
    }
    // Falls back to HOVER_BACKGROUND.current() when no color is given.
    val hoverColor = hoverColor ?: HOVER_BACKGROUND.current()
    // Returning false from each callback leaves the event unconsumed, so other pointer handlers
    // still receive it.
    pointerMoveFilter(
        onExit = {
            state.value = false
            false
        },
        onEnter = {
            state.value = true
            false
        }
    ).background(
        if (state.value && enabled) hoverColor else backgroundColor,
    )
}

fun Modifier.hoverIndication(
    source: MutableInteractionSource,
    enabled: Boolean = true,
): Modifier =
    composed {
        // When disabled, the modifier is returned unchanged, so no interactions are emitted.
        if (!enabled) this else {
            val scope = rememberCoroutineScope()
            // Holds the Press that is still outstanding, so exit and disposal know which one to
            // end; null means none.
            val hoverInteractionState =
                remember {
                    mutableStateOf<PressInteraction.Press?>(
                        null,
                    )
                }
            val offsetState = remember {
                mutableStateOf(Offset.Zero)
            }
            run {
                // onDispose cannot suspend, so an outstanding press is cancelled with tryEmit when
                // the modifier is disposed or the source changes.
                DisposableEffect(source) {
                    onDispose {
                        hoverInteractionState.run {
                            value?.let {
                                source.tryEmit(
                                    PressInteraction.Cancel(it),
                                )
                                hoverInteractionState.value =
                                    null
                            }
                        }
                    }
                }
            }
            run {
                // The lambdas are passed by position as onMove, onExit and onEnter, in that order.
                this.pointerMoveFilter(
                    { offset ->
                        offsetState.value = offset
                        false
                    },
                    {
                        hoverInteractionState.run {
                            value?.let {
                                // emit suspends, so it runs in the composition's coroutine scope,
                                // and the stored press is cleared once the release is sent.
                                scope.launch {
                                    source.emit(
                                        PressInteraction.Release(it),
                                    )
                                    hoverInteractionState.value =
                                        null
                                }
                            }
                        }
                        false
                    },
                    {
                        scope.launch {
                            val press: PressInteraction.Press =
                                PressInteraction.Press(
                                    offsetState.value,
                                )
                            source.emit(
                                press,
                            )
                            hoverInteractionState.value =
                                press
                        }
                        false
                    },
                )
            }
        }
    }
