/*
 * Edits the shell-script name of one tool channel inside a row. When the option is enabled, it
 * shows an input whose value is the channel's stored name. If that name is empty and the global
 * SelfSettings have shell scripts enabled, it shows a default instead: the tool's default name,
 * else a translated fallback. Every change launches a save of the channel settings through
 * ApplicationManager. When the option is disabled, it shows a translated text instead. The
 * six-slot string table is decoded once in the companion from two packed runs with different keys.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ChannelSettings
import com.jetbrains.toolbox.datamodel.SelfSettings
import jewel.Input
import kotlinx.coroutines.launch
import org.xnap.commons.i18n.I18n

class ShellScriptNameInput(private val shellScriptEnabled: Boolean, private val tool: ApplicationManagerModelLocalEntryModel, 
                                   private val i18n: I18n, private val settingsDelegate: State<SelfSettings>, private val applicationManager: ApplicationManager) {
	companion object {
		// String table, stored as two packed runs of XOR-encoded chunks, each chunk prefixed by its length as a char
		val strings: Array<String> = decodeStrings()

		@Suppress("UNCHECKED_CAST")
		private fun decodeStrings(): Array<String> {
			val result = arrayOfNulls<String>(6)
			// The first run starts with a chunk of '/'.code = 47 chars and key 118. The second run
			// begins at the index the first returns, with a first chunk of 17 and key 27.
			val next = unpackChunks("", '/'.code, 118, result, 0)
			unpackChunks("", '\u0011'.code, 27, result, next)
			return result as Array<String>
		}

		// Decodes every chunk of packed into result from start on and returns the next free index
		private fun unpackChunks(packed: String, firstLength: Int, key: Int, result: Array<String?>, start: Int): Int {
			var index = start
			var chunkLength = firstLength
			var position = -1
			result.fill("")
			while (packed.isNotEmpty()) {
				position++
				result[index++] = decodeChunk(key, prepareChunk(packed.substring(position, position + chunkLength)))
				position += chunkLength
				// When the packed string is used up, the next free slot is returned so a later run
				// can continue from it.
				if (position >= packed.length) return index
				chunkLength = packed[position].code
			}
			return index
		}

		private fun prepareChunk(chunk: String): CharArray {
			val chars = chunk.toCharArray()
			if (chars.size == 1) {
				// Only one-char chunks get the extra XOR with 0x45.
				chars[0] = (chars[0].code xor 0x45).toChar()
			}
			return chars
		}

		private fun decodeChunk(key: Int, chars: CharArray): String {
			for (i in chars.indices) {
				// Position 5 uses 73, and with key 118 each such char is XORed with 118 xor 73 =
				// 63.
				val mask = when (i % 7) {
					0 -> 2
					1 -> 5
					2 -> 16
					3 -> 103
					4 -> 71
					5 -> 73
					else -> 69
				}
				chars[i] = (chars[i].code xor (key xor mask)).toChar()
			}
			return String(chars).intern()
		}
	}

	@Composable
	fun RowScope.invoke() {
		if (shellScriptEnabled) {
			// A missing channel setting or a null name counts as an empty name.
			var shellScript = tool.settings?.shellScript
			if (shellScript == null) {
				shellScript = ""
			}
			// The tool's own default name takes precedence; the translated strings[1] is used only
			// when the model has none.
			val effectiveShellScriptDefault = tool.settingsModel.shellScripts?.shellScriptDefaultName ?: i18n.tr(strings[1])

			Input(value = when {
				// The default is only shown, not saved: stored settings change only when onChange
				// fires.
				shellScript.isEmpty() && settingsDelegate.value.shellScripts.enabled -> {
					effectiveShellScriptDefault
				}
				else -> shellScript
			}, onChange = { input -> applicationManager.launch {
				applicationManager.saveChannelSettings(tool.feedItem.applicationType, tool.channelId, (tool.settings?.copy(shellScript = input,) ?: ChannelSettings(shellScript = input)))
			}
			}, placeholder = i18n.tr(strings[4]))
		} else {
			// When the option is disabled, the input is replaced by the translated text from
			// strings[2].
			Text(text = i18n.tr(strings[2]), )
		}
	}
}
