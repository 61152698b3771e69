/*
 * Renders a clickable anchor that opens a menu of generic items and reports the chosen item's
 * value. The anchor click flips a shared expanded flag, which decides whether the menu shows.
 * Closing by dismissal or Escape calls onClose. Picking an item clears the flag directly. A
 * positional string table, built once at load, supplies the anchor's test tag.
 */
package jewel

import androidx.compose.foundation.Indication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.material.ContentAlpha
import androidx.compose.material.DropdownMenu
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.Text
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp

import compose.components.decorations.hoverIndication
import compose.components.decorations.hoverable
import compose.components.decorations.keyboardActions
import compose.jewel.cursor

import unnamed.MENU_HOVER_BACKGROUND

// String table kept in its encoded form; the entries are decoded once when this file's class loads.
private val dropdownStrings: Array<String> = decodeDropdownStrings()

/**
 * Builds the table chunk by chunk, passing each chunk to decodeDropdownString. After the first
 * data segment runs out, it resets the index, key and first chunk length and reads a second
 * segment. It returns when that second segment is also exhausted. Callers read entries by
 * position, so the order of the chunks decides which entry each index gets.
 */
private fun decodeDropdownStrings(): Array<String> {
    val strings = arrayOfNulls<String>(19)
    var count = 0
    var data = ""
    var length = data.length
    if (length == 0) return Array(19) { "" }
    // The first chunk's length comes from a character literal's code. Every later chunk takes its
    // length from the prefix character at the current index.
    var chunkLength = '2'.code
    var index = -1
    var key = 43
    var lastSegment = false
    while (true) {
        // Pre-incrementing skips the length-prefix character before each substring. Starting from
        // -1 makes the first chunk begin at position zero.
        index++
        strings[count++] = decodeDropdownString(key, data.substring(index, index + chunkLength))
        index += chunkLength
        if (index < length) {
            // each following chunk is prefixed by a char holding its length
            chunkLength = data[index].code
            continue
        }
        // The flag is only set after the first segment ends, so this return happens on the second
        // pass.
        if (lastSegment) {
            @Suppress("UNCHECKED_CAST")
            return strings as Array<String>
        }
        data = ""
        length = data.length
        chunkLength = '!'.code
        index = -1
        key = 1
        lastSegment = true
    }
}

/**
 * Each character is XORed with the key combined with a mask chosen by its position modulo seven.
 * Because XOR undoes itself, running a result through again with the same key gives back the
 * input. A one-character chunk gets an extra XOR first. Interning makes equal results share one
 * instance.
 */
private fun decodeDropdownString(key: Int, chunk: String): String {
    val chars = chunk.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x3e).toChar()
    }
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 116
            1 -> 99
            2 -> 36
            3 -> 120
            4 -> 74
            5 -> 71
            else -> 62
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

@Composable
fun <T> Dropdown(
    items: List<DropdownItem<T>>,
    onItemClick: (T) -> Unit,
    onClose: () -> Unit = {},
    onOpen: () -> Unit = {},
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    expandedState: MutableState<Boolean> = remember { mutableStateOf(false) },
    anchorIndication: Indication? = rememberRipple(bounded = false),
    hoverIndication: Boolean = true,
    anchor: @Composable () -> Unit,
) {
    // Used for both the menu's dismiss request and Escape, so both paths clear the flag and notify
    // the caller the same way.
    fun handleClose() {
        expandedState.value = false
        onClose()
    }

    // The hover indication and the clickable share one interaction source, so hover and press
    // feedback follow the same pointer events.
    val interactionSource = remember { MutableInteractionSource() }
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Row(
            modifier = Modifier
                .let {
                    if (hoverIndication) {
                        it.hoverIndication(interactionSource, enabled)
                    } else {
                        it
                    }
                }
                .clickable(
                    interactionSource,
                    anchorIndication,
                    enabled,
                    onClickLabel = null,
                    Role.Button
                ) {
                    // The flag is flipped before it is checked. A click that opens the menu
                    // therefore calls onOpen, and a click that closes it calls onClose.
                    expandedState.value = !expandedState.value
                    if (expandedState.value) {
                        onOpen()
                    } else {
                        onClose()
                    }
                }.cursor(PointerIcon.Hand, enabled)
                .testTag(dropdownStrings[8]),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Content inside the anchor reads this alpha, so a disabled dropdown dims whatever the
            // anchor draws.
            val currentAlpha = if (enabled) ContentAlpha.high else ContentAlpha.disabled
            CompositionLocalProvider(
                LocalContentAlpha provides currentAlpha
            ) {
                anchor()
            }
        }

        // The menu is shown only while the flag is true. The offset places it one unit below the
        // anchor.
        DropdownMenu(
            expandedState.value,
            { 
                handleClose()
            },
            modifier = Modifier.keyboardActions(onEscape = { handleClose() }),
            offset = DpOffset(0.dp, 1.unit),
        ) {
            // Delimiter is matched by identity and drawn as a divider instead of a row.
            items.forEach { item ->
                if (item === DropdownItem.Delimiter) TabRowDefaults.Divider(modifier = Modifier.padding(vertical = 1.unit))
                else {
                    // An item that is read-only or disabled gets no hover background, no hand
                    // cursor and no click handling.
                    val active = !item.readOnly && item.enabled
                    val itemMods = Modifier
                        .hoverable(
                            backgroundColor = MENU_HOVER_BACKGROUND.current(),
                            enabled = active
                        )
                        .cursor(PointerIcon.Hand, active)
                        .clickable(active, onClick = {
                        expandedState.value = false
                        onItemClick(item.value)
                    }).fillMaxWidth()
                    // The row's width is held between 160 and 280 dp whatever the item content is.
                    Row(modifier = itemMods
                        .sizeIn(minWidth = 160.dp, minHeight = 4.unit, maxWidth = 280.dp)
                        .padding(PaddingValues(2.unit, 1.unit)),
                        verticalAlignment = Alignment.CenterVertically,
                    ){
                        // readOnly is checked first, so an item that is both read-only and enabled
                        // gets medium alpha, not high.
                        val itemAlpha = when {
                            item.readOnly -> ContentAlpha.medium
                            item.enabled -> ContentAlpha.high
                            else -> ContentAlpha.disabled
                        }
                        CompositionLocalProvider(
                            LocalContentAlpha provides itemAlpha,
                            LocalTextStyle provides MaterialTheme.typography.body1
                        ) {
                            // The item's content runs inside this Row's scope, so it can use row
                            // alignment modifiers.
                            item.content(this)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shorthand for an item whose content is just its text, with the text style coming from the menu
 * row's provider.
 */
fun <T> DropdownItem(text: String, value: T, enabled: Boolean = true, readOnly: Boolean = false) = DropdownItem(value, enabled, readOnly) {
    Text(text)
}
