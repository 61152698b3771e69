/*
 * Shows a keyboard-shortcut field whose text comes from key presses rather than typing, and turns
 * AWT key events into shortcut strings. Two private string tables are filled from encoded data
 * once, when first read, and supply the modifier names and text replacements. HotkeyInput keeps
 * the shortcut built from the latest key event in local state, hands a finished shortcut to the
 * caller, and displays it through beautifyShortcut. convertToShortcut builds the string from
 * modifier flags and the key, in an order that depends on the OS.
 */
@file:JvmName("HotkeyInputKt")

package compose.components.form

import androidx.compose.animation.animateContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.awt.awtEventOrNull
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.demo.LocalI18n
import compose.components.LinkButton
import compose.components.decorations.FadeInOut
import compose.components.decorations.defaultTween
import java.awt.event.KeyEvent
import jewel.Input

// Encoded string table, decoded chunk by chunk in two passes.
private val strings: Array<String> = run {
    // The loop writes one entry per chunk, so the data must hold at most 23 chunks or the next
    // write goes past the end of the array.
    val decoded = arrayOfNulls<String>(23)
    var count = 0
    var data = ""
    var dataLength = "".length
    if (dataLength == 0) return@run Array(23) { "" }
    var chunkLength = 3
    var pos = -1
    outer@ while (true) {
        // In the first pass each outer iteration resets the key to 63, and pos++ steps over the
        // character that gave the chunk's length.
        var key = 63
        pos++
        var chunk = data.substring(pos, pos + chunkLength)
        var secondPart = false
        while (true) {
            val text = decodeString(key, chunk.toXorChar())
            decoded[count++] = text
            pos += chunkLength
            if (pos < dataLength) {
                // The character after each chunk gives the length of the next chunk as its char
                // code.
                chunkLength = data[pos].code
                if (!secondPart) continue@outer
            } else if (secondPart) {
                break@outer
            } else {
                // When the first data runs out, decoding moves to the second data, which starts
                // with a fixed chunk length of 5 and uses key 31 for every chunk.
                data = ""
                dataLength = "".length
                chunkLength = 5
                pos = -1
            }
            key = 31
            pos++
            chunk = data.substring(pos, pos + chunkLength)
            secondPart = true
        }
    }
    @Suppress("UNCHECKED_CAST")
    decoded as Array<String>
}

/**
 * Only chunks of one character get an extra XOR here; longer chunks pass through unchanged.
 */
private fun String.toXorChar(): CharArray {
    val chars = this.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x14).toChar()
    }
    return chars
}

private fun decodeString(key: Int, chars: CharArray): String {
    val arr = chars
    for (i in arr.indices) {
        val c = arr[i]
        // The mask depends on the character's position mod 7, so positions 1 and 8 share the same
        // mask.
        val k = key xor when(i % 7) {
            1 -> 30
            2 -> 104
            3 -> 21
            4 -> 4
            5 -> 79
            6 -> 20
            else -> 38
        }
        arr[i] = (c.code xor k).toChar()
    }
    // Interning makes equal decoded strings share one instance.
    return String(arr).intern()
}

// Encoded text of the clear link, decoded on first use.
private object HotkeyInputLinkText {
    val strings: Array<String> = run {
        val decoded = arrayOfNulls<String>(4)
        var count = 0
        var data = ""
        var dataLength = "".length
        if (dataLength == 0) return@run Array(4) { "" }
        var chunkLength = 6
        var pos = -1
        outer@ while (true) {
            var key = 125
            pos++
            var chunk = data.substring(pos, pos + chunkLength)
            var secondPart = false
            while (true) {
                val text = decodeString(key, chunk.toXorChar())
                decoded[count++] = text
                pos += chunkLength
                if (pos < dataLength) {
                    chunkLength = data[pos].code
                    if (!secondPart) continue@outer
                } else if (secondPart) {
                    break@outer
                } else {
                    data = ""
                    dataLength = "".length
                    chunkLength = 22
                    pos = -1
                }
                key = 61
                pos++
                chunk = data.substring(pos, pos + chunkLength)
                secondPart = true
            }
        }
        @Suppress("UNCHECKED_CAST")
        decoded as Array<String>
    }

    private fun String.toXorChar(): CharArray {
        val chars = this.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x59).toChar()
        }
        return chars
    }

    private fun decodeString(key: Int, chars: CharArray): String {
        val arr = chars
        for (i in arr.indices) {
            val c = arr[i]
            val k = key xor when(i % 7) {
                1 -> 20
                2 -> 57
                3 -> 4
                4 -> 94
                5 -> 98
                6 -> 89
                else -> 97
            }
            arr[i] = (c.code xor k).toChar()
        }
        return String(arr).intern()
    }
}

@Composable
fun HotkeyInput(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    label: String? = null,
    isErrorValue: Boolean = false,
) {
    val i18n = LocalI18n.current
    // Keyed on value, so this in-progress shortcut resets whenever the caller passes a new
    // committed value.
    val hotkey = remember(value) { mutableStateOf(value) }

    Field(
        modifier = Modifier.animateContentSize(defaultTween()),
        description = {
            FadeInOut(
                visible = value.isNotEmpty()
            ) {
                // Appears only while a shortcut is set, and clicking it clears the value by
                // sending an empty string.
                DescriptionEntry {
                    LinkButton(
                        text = i18n.tr(HotkeyInputLinkText.strings[0]),
                        onClick = remember(onValueChange) {
                            {
                                onValueChange("")
                            }
                        }
                    )
                }

            }
        },
    ) {
        // Typed text is ignored through the empty onValueChange, and the cursor is kept after the
        // last character.
        Input(
            enabled = enabled,
            readOnly = readOnly,
            label = label,
            value = beautifyShortcut(hotkey.value).let { TextFieldValue(it, TextRange(it.length)) },
            onValueChange = {  },
            modifier = modifier
                .onPreviewKeyEvent(remember(hotkey, onValueChange, value) {
                    {
                        val event = it.awtEventOrNull as KeyEvent
                        // Every event, including key releases and modifier-only presses, updates
                        // the preview, so holding a modifier shows it before the full shortcut is
                        // committed.
                        hotkey.value = convertToShortcut(event)
                        // Commits only on a press of an action key or a key with a defined
                        // character, so pressing just Shift or Control never reaches the caller.
                        if (event.id == KeyEvent.KEY_PRESSED && (event.isActionKey || event.keyChar != KeyEvent.CHAR_UNDEFINED)) {
                            onValueChange(hotkey.value)
                        }
                        // A release that leaves no modifiers or key produces an empty string, so
                        // the preview goes back to the committed value.
                        if (hotkey.value.isEmpty()) {
                            hotkey.value = value
                        }
                        // Returning true consumes every key event, so the field never handles them
                        // as typed input.
                        true
                    }
                }),
            isError = isErrorValue,
        )
    }
}

fun convertToShortcut(e: KeyEvent): String {
    val parts = mutableListOf<String>()
    // The modifier order differs by OS, and Alt Graph is added only off macOS.
    if (OS.isMac()) {
        if (e.isControlDown) {
            parts.add(strings[9])
        }
        if (e.isAltDown) {
            parts.add(strings[17])
        }
        if (e.isShiftDown) {
            parts.add(strings[2])
        }
        if (e.isMetaDown) {
            parts.add(strings[8])
        }
    } else {
        if (e.isControlDown) {
            parts.add(strings[9])
        }
        if (e.isMetaDown) {
            parts.add(strings[8])
        }
        if (e.isShiftDown) {
            parts.add(strings[2])
        }
        if (e.isAltDown) {
            parts.add(strings[17])
        }
        if (e.isAltGraphDown) {
            parts.add(strings[21])
        }
    }

    if (e.keyChar != KeyEvent.CHAR_UNDEFINED) {
        val char = e.keyCode.toChar()
        val key = when {
            char.isLetter() -> char.uppercaseChar().toString()
            char == '\u001B' -> strings[16]
            else -> char.toString()
        }
        parts.add(key)
    } else if (e.isActionKey) {
        // Keys with no character, such as arrows or function keys, use the platform's name for
        // their key code.
        parts.add(KeyEvent.getKeyText(e.keyCode))
    }

    // Parts are joined with no separator, so each entry must carry any spacing it needs.
    return parts.joinToString("")
}

@Composable
private fun beautifyShortcut(shortcut: String): String {
    // An empty shortcut returns at once, which keeps the field blank once the link clears it.
    if (shortcut.isEmpty()) return shortcut

    return if (OS.isMac()) {
        // The replacements run in sequence on each result, so an earlier one can change the text a
        // later one matches.
        shortcut
            .replace("", "")
            .replace(strings[0], "")
            .replace(strings[14], "")
            .replace(strings[18], "")
            .replace(strings[4], "")
            .replace(strings[12], "")
            .replace(strings[5], "")
            .replace(strings[15], "")
            .replace(strings[20], "")
            .replace(strings[11], "")
            .replace(strings[7], "")
            .replace(strings[13], "")
            .replace(strings[6], "")
    } else {
        shortcut
    }
}
