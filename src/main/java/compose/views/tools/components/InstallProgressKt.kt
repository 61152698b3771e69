/*
 * Shows an install progress loader with the action's title and a cancel link that calls cancel on
 * the progress. The link fades in only while the current state allows cancelling and is not yet
 * canceled. Its label is looked up through the i18n helper from a private string table, which is
 * filled at first use by XOR-decoding length-prefixed chunks.
 */
package compose.views.tools.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.ActionProgress
import com.jetbrains.toolbox.demo.LocalI18n

import compose.components.LinkButton
import compose.components.Loader
import compose.components.decorations.FadeInOut

import jewel.unit

@Composable
fun InstallProgress(progress: ActionProgress) {
    val i18n = LocalI18n.current

    // Collecting the state flow makes the title and the link's visibility recompose on each new
    // state.
    val state by progress.state.collectAsState()
    Loader {
        Text(state.title)
        FadeInOut(state.isCancelable && !progress.state.value.isCanceled) {
            Row(verticalAlignment = Alignment.Top) {
                Spacer(Modifier.width(2.5.unit))
                LinkButton(i18n.tr(strings.values[3]), {
                    progress.cancel()
                })
            }

        }
    }
}

private object strings {
    val values = arrayOfNulls<String>(8)

    init {
        // Two encoded blocks of length-prefixed chunks, each decoded with its own key
        val count = decodeBlock("", 24, 31, 0)
        // The second block starts at the slot index the first block returned, so its entries
        // follow the first block's entries.
        decodeBlock("", 74, 19, count)
    }

    /**
     * Starting offset -1 is bumped to 0, so the first chunk covers chars 0 to firstLength-1; the
     * char right after each chunk gives the next chunk's length by its code. Returns the next free
     * slot.
     */
    private fun decodeBlock(data: String, firstLength: Int, key: Int, start: Int): Int {
        var count = start
        var length = firstLength
        var offset = -1
        values.fill("")
        while (data.isNotEmpty()) {
            offset++
            values[count++] = decryptString(key, splitChars(data.substring(offset, offset + length)))
            offset += length
            if (offset >= data.length) {
                return count
            }
            length = data[offset].code
        }
        return count
    }

    fun splitChars(s: String): CharArray {
        val c = s.toCharArray()
        // A one-char chunk has its char XORed with 20; longer chunks pass through unchanged.
        if (c.count() < 2) {
            val splitCharValue = 20
            c[0] = (c[0].code xor splitCharValue).toChar()
        }
        return c
    }

    fun decryptString(key: Int, c: CharArray): String {
        val n = c.count()
        val masks = arrayOf(109, 'r'.code, '['.code, '\u0015'.code, 'e'.code, 'Q'.code, 20)

        for (k in 0 until n) {
            // Masks cycle every seven chars, so k = 8 uses masks[1] combined with the key.
            c[k] = (c[k].code xor (key xor masks[k % 7])).toChar()
        }
        return String(c).intern()
    }
}
