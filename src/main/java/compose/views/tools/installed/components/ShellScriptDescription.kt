/*
 * Adds the description entries under the shell-script setting inside a column. When shell scripts
 * are enabled, a translated line from the companion table comes first. A DescriptionEntry holding
 * ConfigurationLink follows either way, and it gets the same flag, I18n and StatisticsManager. The
 * three-slot table is decoded once with the companion, chunk by chunk, with key 126.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.form.DescriptionEntry
import org.xnap.commons.i18n.I18n

class ShellScriptDescription(private val shellScriptEnabled: Boolean, private val i18n: I18n, 
                                   private val statisticsManager: StatisticsManager) {
	companion object {
		// String table, stored as XOR-encoded chunks, each chunk prefixed by its length as a char
		val strings: Array<String> = decodeStrings()

		@Suppress("UNCHECKED_CAST")
		private fun decodeStrings(): Array<String> {
			val result = arrayOfNulls<String>(3)
			var index = 0
			val packed = ""
			val length = packed.length
			// The first chunk is '#'.code = 35 chars long.
			var chunkLength = '#'.code
			var position = -1
			// Slots are pre-filled with empty strings so the final cast sees no nulls.
			result.fill("")
			while (packed.isNotEmpty()) {
				position++
				result[index++] = decodeChunk(126, prepareChunk(packed.substring(position, position + chunkLength)))
				position += chunkLength
				if (position >= length) break
				chunkLength = packed[position].code
			}
			return result as Array<String>
		}

		private fun prepareChunk(chunk: String): CharArray {
			val chars = chunk.toCharArray()
			if (chars.size == 1) {
				// Only one-char chunks get the extra XOR with 7.
				chars[0] = (chars[0].code xor 7).toChar()
			}
			return chars
		}

		private fun decodeChunk(key: Int, chars: CharArray): String {
			for (i in chars.indices) {
				// Position 4 uses 81, and with key 126 each such char is XORed with 126 xor 81 =
				// 47.
				val mask = when (i % 7) {
					0 -> 25
					1 -> 37
					2 -> 9
					3 -> 25
					4 -> 81
					5 -> 81
					else -> 7
				}
				chars[i] = (chars[i].code xor (key xor mask)).toChar()
			}
			return String(chars).intern()
		}
	}

	@Composable
	fun ColumnScope.invoke() {
		if (shellScriptEnabled) {
			// The line from strings[0] appears only when the shell-script option is enabled.
			DescriptionEntry(i18n.tr(strings[0]))
		}
		// The link entry is always shown. ConfigurationLink receives the flag, so it can differ
		// between the two states.
		DescriptionEntry {
			ConfigurationLink(shellScriptEnabled, i18n, statisticsManager)
		}
	}
}
