/*
 * Shows the end user agreement as HTML above a footer with a statistics checkbox and buttons to
 * accept the agreement or quit. The resource path and the footer labels come from tables that
 * decodeTable builds when the file loads, with help from toXoredChars and decodeString. The
 * checkbox choice stays local until Accept writes it to the settings, marks the agreement accepted
 * and moves to the main screen.
 */
@file:JvmName("EndUserAgreementKt")

package compose.views

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.LayoutDirection
import com.jetbrains.toolbox.EndUserAgreementManager
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalSettingsManager
import components.layout.ViewBody
import components.layout.ViewFooter
import components.layout.defaultViewContentPaddings
import components.layout.defaultViewFooterPaddings
import compose.jewel.SimpleHtmlView
import compose.navigation.Navigator
import jewel.Button
import jewel.Checkbox
import jewel.getUnit
import kotlinx.coroutines.flow.update
import navigation.Screen
import navigation.LocalNavigator
import org.xnap.commons.i18n.I18n
import kotlin.concurrent.thread
import kotlin.system.exitProcess

/**
 * decodeString picks an entry by character position modulo 7, so position 7 reuses the first
 * entry.
 */
private val MAIN_TABLE: IntArray = intArrayOf(9, 18, 20, 21, 98, 61, 127)

private val FOOTER_TABLE: IntArray = intArrayOf(19, 42, 11, 60, 6, 110, 22)

// The resource path and the footer labels are stored encoded and decoded when first needed.
private val strings: Array<String?> = decodeTable(
   10,
   "", '\b', 77,
   "", '\u001c', 47,
   127, MAIN_TABLE,
)

/**
 * Entries 8, 5 and 1 become the checkbox, Accept and quit labels, each passed through i18n.tr.
 */
private val footerStrings: Array<String?> = decodeTable(
   16,
   "", '\u001c', 32,
   "", '\u0011', 71,
   0x16, FOOTER_TABLE,
)

/**
 * Splits two encoded segments into length-prefixed chunks and decodes each chunk
 * with the key of its segment.
 */
private fun decodeTable(
   size: Int,
   first: String, firstLength: Char, firstKey: Int,
   second: String, secondLength: Char, secondKey: Int,
   singleCharMask: Int, table: IntArray,
): Array<String?> {
   // Results from both segments go into this one array in order, because count is not reset
   // between segments.
   val result = arrayOfNulls<String>(size)
   var count = 0
   for ((data, initialLength, key) in listOf(
      Triple(first, firstLength, firstKey),
      Triple(second, secondLength, secondKey),
   )) {
      // Each chunk's length is the code of a character: the first comes from the length argument,
      // and later ones are read from data just after the previous chunk. For example, a length
      // code of 3 takes characters 0 to 2, and character 3 gives the next length.
      var length = initialLength.code
      var index = 0
      result.fill("")
      while (data.isNotEmpty()) {
         result[count++] = decodeString(key, toXoredChars(data.substring(index, index + length), singleCharMask), table)
         index += length
         if (index >= data.length) break
         length = data[index].code
         index++
      }
   }
   return result
}

private fun toXoredChars(s: String, mask: Int): CharArray {
   val chars = s.toCharArray()
   // Only one-character chunks are masked; longer chunks pass through unchanged.
   if (chars.size == 1) {
      chars[0] = (chars[0].code xor mask).toChar()
   }
   return chars
}

private fun decodeString(key: Int, chars: CharArray, table: IntArray): String {
   for (i in chars.indices) {
      // The key is combined with a table entry for each position, so equal characters at different
      // positions decode differently.
      chars[i] = (chars[i].code xor (key xor table[i % 7])).toChar()
   }
   // Interning returns the shared pooled copy of equal strings.
   return String(chars).intern()
}

@Composable
fun EndUserAgreement(endUserAgreementManager: EndUserAgreementManager) {
   val navigator: Navigator = LocalNavigator.current
   val settingsManager: SettingsManager = LocalSettingsManager.current
   val i18n: I18n = LocalI18n.current
   val eua: String = remember {
      // remember reads the resource once, not on every recomposition; a null or empty path, or a
      // missing resource, gives an empty view.
      strings[0]?.takeIf { it.isNotEmpty() }?.let { Thread.currentThread().contextClassLoader.getResourceAsStream(it) }?.use { stream ->
         String(stream.readAllBytes(), Charsets.UTF_8)
      } ?: ""
   }
   Column {
      // Top padding is zero, and start and end padding are taken in left-to-right terms;
      // weight(1.0F) gives the body the height the footer leaves free.
      ViewBody(
         PaddingValues(
            defaultViewContentPaddings.calculateStartPadding(LayoutDirection.Ltr),
            getUnit(0),
            defaultViewContentPaddings.calculateEndPadding(LayoutDirection.Ltr),
            defaultViewContentPaddings.calculateBottomPadding(),
         ),
         Modifier.weight(1.0F),
      ) {
         SimpleHtmlView(eua)
      }
      ViewFooter(Modifier.padding(defaultViewFooterPaddings)) {
         Column {
            // Starts from the saved statistics setting but changes only local state, so unticking
            // has no effect unless Accept is pressed.
            var statsAllowed by remember {
               mutableStateOf(settingsManager.settings.value.statistics.enabled)
            }
            Checkbox(
               i18n.tr(footerStrings[8]),
               statsAllowed,
               { statsAllowed = it },
               Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(getUnit(2)))
            Row {
               Button(
                  i18n.tr(footerStrings[5]),
                  {
                     // Acceptance and the statistics choice are stored before navigating, so the
                     // main screen sees both.
                     endUserAgreementManager.accepted = true
                     settingsManager.settings.update { it.copy(statistics = it.statistics.copy(statsAllowed)) }
                     navigator.navigate(Screen.Main)
                  },
                  primary = true,
               )
               Spacer(Modifier.size(getUnit(1)))
               Button(
                  i18n.tr(footerStrings[1]),
                  { thread { exitProcess(0) } }, // off the event thread, for which removing the tray icon at exit waits
               )
            }
         }
      }
   }
}
