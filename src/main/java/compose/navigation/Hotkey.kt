/*
 * Describes a keyboard shortcut as a list of AWT modifier key codes plus one AWT key code, with
 * optional alias hotkeys that are stored but not used by matches or equality. matches rebuilds a
 * modifier list from a Compose key event's Alt, Ctrl, Shift and Meta flags, compares it with this
 * hotkey's modifiers without regard to order, then compares the native key code. toString renders
 * the shortcut through stringify, which joins AWT key texts. equals and hashCode likewise ignore
 * modifier order.
 */
package compose.navigation

import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode
import com.jetbrains.toolbox.OS
import java.awt.event.KeyEvent

class Hotkey(
    private val modifiers: List<Int>,
    private val key: Int,
    val aliases: List<Hotkey> = emptyList()
) {

    /**
     * Shorthand for a shortcut with exactly one modifier.
     */
    constructor(modifier: Int, key: Int, aliases: List<Hotkey> = emptyList()) : this(listOf(modifier), key, aliases)

    /**
     * A bare key with no modifiers and no aliases.
     */
    constructor(key: Int) : this(emptyList(), key)

    companion object {
        // Decodes the packed string table: each chunk is prefixed by its length.
        private val strings: Array<String> = run {
            // Three slots are preallocated. When the packed input has no characters, the loop is
            // skipped and the slots are returned as initialised.
            val chars = Array(3) { "" }
            val packed = ""
            val length = packed.length
            if (length == 0) return@run chars
            // Only the first chunk's length is fixed here. Each later length is read from the
            // character that precedes its chunk.
            var chunkSize = '\t'.code
            var index = 0
            var offset = -1
            while (true) {
                // Steps past the length character so the substring starts at the chunk's first
                // character; on the first pass this moves offset from -1 to 0.
                offset++
                chars[index++] = decrypt(40, toMutableChars(packed.substring(offset, offset + chunkSize)))
                offset += chunkSize
                if (offset >= length) {
                    break
                }
                chunkSize = packed[offset].code
            }
            chars
        }

        fun stringify(modifiers: List<Int> = emptyList(), key: Int): String {
            // A lone Space with no modifiers takes its text from the string table instead of from
            // AWT key text.
            if (modifiers.isEmpty() && key == KeyEvent.VK_SPACE) {
                return strings[1]
            } else {
                // Modifier texts come first, in list order, followed by the main key's text.
                val tokens = mutableListOf<String>()
                tokens.addAll(modifiers.map { KeyEvent.getKeyText(it) })
                tokens.add(KeyEvent.getKeyText(key))
                return tokens.joinToString(if (OS.isMac()) "" else "")
            }
        }

        private fun toMutableChars(param: String): CharArray {
            val chars = param.toCharArray()
            // Only one-character chunks get this extra XOR with 12; longer chunks pass through
            // unchanged.
            if (chars.size == 1) {
                chars[0] = chars[0].code.xor(12).toChar()
                return chars
            }
            return chars
        }

        // XORs each character in place with code xor a constant chosen by the index mod 7, so the
        // constants repeat every seven characters.
        private fun decrypt(code: Int, param: CharArray): String {
            val charCount = param.size
            val data = param
            val tempKey = code
            var i = 0
            while (true) {
                if (charCount <= i) {
                    return data.concatToString().intern()
                }

                when (i % 7) {
                    0 -> {
                        data[i] = (data[i].code xor (tempKey xor (92))).toChar()
                    }
                    1 -> {
                        data[i] = (data[i].code xor (tempKey xor (65))).toChar()
                    }
                    2 -> {
                        data[i] = (data[i].code xor (tempKey xor (79))).toChar()
                    }
                    3 -> {
                        data[i] = (data[i].code xor (tempKey xor (124))).toChar()
                    }
                    4 -> {
                        data[i] = (data[i].code xor (tempKey xor (96))).toChar()
                    }
                    5 -> {
                        data[i] = (data[i].code xor (tempKey xor (5))).toChar()
                    }
                    else -> {
                        data[i] = (data[i].code xor (tempKey xor (12))).toChar()
                    }
                }

                ++i
            }
        }
    }

    override fun toString(): String {
        return stringify(modifiers, key)
    }

    fun matches(event: androidx.compose.ui.input.key.KeyEvent): Boolean {
        // Modifiers are gathered in the fixed order Alt, Ctrl, Shift, Meta, whatever order the
        // hotkey lists them in.
        val eventModifiers: MutableList<Int> = mutableListOf()
        if (event.isAltPressed) {
            eventModifiers.add(KeyEvent.VK_ALT)
        }

        if (event.isCtrlPressed) {
            eventModifiers.add(KeyEvent.VK_CONTROL)
        }

        if (event.isShiftPressed) {
            eventModifiers.add(KeyEvent.VK_SHIFT)
        }

        if (event.isMetaPressed) {
            eventModifiers.add(KeyEvent.VK_META)
        }

        // Equal sizes plus containsAll make the check order-insensitive. For example, [VK_SHIFT,
        // VK_CONTROL] matches an event with Ctrl and Shift held, but an event that also has Alt
        // held fails because the sizes are 3 and 2.
        return eventModifiers.size == modifiers.size && eventModifiers.containsAll(modifiers) && this.key == event.key.nativeKeyCode
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes means a subclass instance is never equal to a Hotkey.
        if (javaClass != other?.javaClass) return false

        other as Hotkey

        // Uses the same unordered comparison as matches; aliases are not compared.
        if (modifiers.size != other.modifiers.size || !modifiers.containsAll(other.modifiers)) {
            return false
        }
        if (key != other.key) return false

        return true
    }

    override fun hashCode(): Int {
        var result = modifiers.toSet().hashCode() // equal whatever the modifiers' order
        result = 31 * result + key.hashCode()
        return result
    }
}
