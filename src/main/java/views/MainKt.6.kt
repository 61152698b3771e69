package views

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.text.input.TextFieldValue
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.demo.ToolboxWindowListener
import com.jetbrains.toolbox.manager.space.SpaceProjectEntry
import navigation.Screen

private val decodedStrings = arrayOf<String>()

/**
 * Stays null until assigned, so readers must handle null.
 */
var cachedScreens: Array<Screen>? = null

/**
 * Reading value inside a composable subscribes that scope to recompose when the state changes.
 */
private fun mainApplicationEntries(x: State<List<ApplicationManagerModelProjectEntry>>): List<ApplicationManagerModelProjectEntry> = x.value

private fun mainSpaceEntries(x: State<List<SpaceProjectEntry>>): List<SpaceProjectEntry> = x.value

private fun mainFirstTextValue(x: MutableState<TextFieldValue>): TextFieldValue = x.value

private fun setMainFirstTextValue(x: MutableState<TextFieldValue>, y: TextFieldValue) { x.value = y; }

private fun mainSecondTextValue(x: MutableState<TextFieldValue>): TextFieldValue = x.value

private fun setMainSecondTextValue(x: MutableState<TextFieldValue>, y: TextFieldValue) { x.value = y; }

private fun mainIndex(x: State<Int>): Int = x.value

private fun searchInputText(x: State<TextFieldValue>): TextFieldValue = x.value

private fun searchInputFlag(x: MutableState<Boolean>): Boolean = x.value

private fun setSearchInputFlag(x: MutableState<Boolean>, y: Boolean) { x.value = y; }

private fun searchInputWindowListener(x: MutableState<ToolboxWindowListener>): ToolboxWindowListener = x.value

private fun authenticationWarningFlag(x: MutableState<Boolean>): Boolean = x.value

private fun setAuthenticationWarningFlag(x: MutableState<Boolean>, y: Boolean) { x.value = y; }

// Converts an encoded string to chars; single-char strings get their only char pre-masked.
private fun toEncodedChars(s: String): CharArray = s.toCharArray().also { z -> if (z.size < 2) z[0] = (z[0].code xor 0x9).toChar() }

// Decodes the chars in place with a 7-step repeating xor mask combined with the key.
private fun decodeString(seed: Int, z: CharArray): String {
    for (i in z.indices) {
        // The mask repeats every 7 chars, so index 8 uses 0x3C just as index 1 does.
        val mask = when (i % 7) { 0 -> 0x7D; 1 -> 0x3C; 2 -> 0x58; 3 -> 0x5C; 4 -> 0x2F; 5 -> 0x65; else -> 0x9 }
        // Xor is its own inverse, so applying the same seed to the output restores the input.
        z[i] = (z[i].code xor (seed xor mask)).toChar()
    }
    // Interning makes equal decoded results share one String instance.
    return String(z).intern()
}
