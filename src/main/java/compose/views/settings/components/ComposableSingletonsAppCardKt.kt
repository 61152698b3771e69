/*
 * Supplies a composable button that copies the app's full name and version, a stored separator and
 * the OS name and version to the clipboard, with another stored text as its second argument.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import com.jetbrains.toolbox.Build
import com.jetbrains.toolbox.OS
import components.CopyToClipboardButton
import unnamed.SECONDARY_TEXT_COLOR

object ComposableSingletonsAppCardKt {
	/**
	 * Button copying the application version and the OS version to the clipboard.
	 */
	internal val copyVersionsButton: @Composable AnimatedVisibilityScope.() -> Unit = {
				CopyToClipboardButton(
					Build.applicationFullNameVersion + strings[0] + OS.nameAndVersion,
					strings[2],
					tint = SECONDARY_TEXT_COLOR.current(),
				)
	}

	// Text constants, stored encoded in chunks.
	private val strings: Array<String> = run {
		// Three slots, all set to empty strings first, so slots the loop does not reach are never
		// null.
		val values = arrayOfNulls<String>(3)
		var index = 0
		val data = ""
		val length = data.length
		var chunkLength = 2
		var offset = -1
		values.fill("")
		while (data.isNotEmpty()) {
			offset++
			values[index++] = decode(107, prepare(data.substring(offset, offset + chunkLength)))
			offset += chunkLength
			if (offset >= length) {
				break
			}
			// The char at the new offset gives the next chunk's length, and the offset++ at the
			// loop's start then steps past it.
			chunkLength = data[offset].code
		}
		@Suppress("UNCHECKED_CAST")
		values as Array<String>
	}

	private fun prepare(text: String): CharArray {
		val chars = text.toCharArray()
		if (chars.size == 1) {
			// A one-char chunk gets an extra xor with 0x64 before decode.
			chars[0] = (chars[0].code xor 0x64).toChar()
		}
		return chars
	}

	private fun decode(key: Int, chars: CharArray): String {
		for (i in chars.indices) {
			val mask = when (i % 7) {
				0 -> 122
				1 -> 40
				2 -> 107
				3 -> 48
				4 -> 20
				5 -> 19
				else -> 100
			}
			// The mask cycles every seven positions; for key 107 at i = 0 the char is xored with
			// 107 xor 122 = 17.
			chars[i] = (chars[i].code xor (key xor mask)).toChar()
		}
		// Interning returns the pooled instance for any equal text.
		return String(chars).intern()
	}
}
