/*
 * Renders a showcase screen of UI controls. KitchenSink passes a prebuilt body to View, and
 * Controls stacks many Field rows holding buttons, links, checkboxes, text inputs, selects, tabs
 * and dialog samples. One remembered boolean is shared by two checkboxes: the enabled one changes
 * it through CheckboxStateChange, and the disabled one only displays it. The checkbox and EULA
 * link captions come from private holders that build string arrays once, when first used, by
 * cutting a length-prefixed data string into chunks and XOR-decoding each chunk.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

import components.layout.View

import compose.components.Link
import compose.navigation.Navigator

import jewel.Checkbox
import jewel.getUnit

import navigation.LocalNavigator

@Composable
fun KitchenSink() = View(content = ComposableSingletonsKitchenSink.body)

/**
 * Wraps content in a full-width Row with vertical padding only (horizontal is zero), so stacked
 * fields are spaced apart but stay flush with the start edge and aligned to the top.
 */
@Composable
private fun Field(padding: Dp = getUnit(1), content: @Composable RowScope.() -> Unit) {
  Row(
    modifier = Modifier
      .padding(horizontal = Dp(0f), vertical = padding)
      .fillMaxWidth(),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.Top,
    content = content
  )
}

@Composable
internal fun Controls() {
  // Calls ControlsContent's invoke with this Field's RowScope as the receiver, so the content can
  // use row-scoped modifiers.
  Field { with(ControlsContent) { this@Field.invoke() } }
  Field(content = ComposableSingletonsKitchenSink.button)
  Field(content = ComposableSingletonsKitchenSink.disabledButton)
  Field(content = ComposableSingletonsKitchenSink.secondButton)
  Field(content = ComposableSingletonsKitchenSink.secondDisabledButton)
  Field(content = ComposableSingletonsKitchenSink.primaryButton)
  Field(content = ComposableSingletonsKitchenSink.disabledPrimaryButton)
  Field(content = ComposableSingletonsKitchenSink.textButton)
  Field(content = ComposableSingletonsKitchenSink.disabledTextButton)
  Field(content = ComposableSingletonsKitchenSink.thirdButton)
  Field(content = ComposableSingletonsKitchenSink.disabledDangerTextButton)
  Field(content = ComposableSingletonsKitchenSink.linkButton)
  Field(content = ComposableSingletonsKitchenSink.disabledLinkButton)
  Field(content = ComposableSingletonsKitchenSink.externalLinkButton)
  Field { ThemeToggleSample(this) }
  Field(content = IconRows)
  Field(content = ComposableSingletonsKitchenSink.label)
  Field(content = ComposableSingletonsKitchenSink.link)
  Field(content = ComposableSingletonsKitchenSink.disabledLink)
  Field(content = ComposableSingletonsKitchenSink.linkWithUrl)
  Field(content = ComposableSingletonsKitchenSink.toggles)
  // Declared outside both checkbox rows so the enabled and disabled checkbox read the same value;
  // remember keeps it across recompositions.
  val checkboxState: MutableState<Boolean> = remember { mutableStateOf(false) }
  Field(content = {
    Checkbox(
      text = CheckboxStrings.strings[2],
      checked = checkboxState.value,
      onChanged = remember(checkboxState) { CheckboxStateChange(checkboxState) }
    )
  })
  // Reads the shared state, so this disabled box shows whatever the checkbox above was last set
  // to.
  Field(content = {
    Checkbox(
      text = DisabledCheckboxStrings.strings[1],
      checked = checkboxState.value,
      onChanged = NoOpCheckedChange,
      enabled = false
    )
  })
  Field(content = ComposableSingletonsKitchenSink.firstEmptyField)
  Field(content = ComposableSingletonsKitchenSink.secondEmptyField)
  Field { TextInputSample(this) }
  Field { LabeledInputSample(this) }
  Field { with(ErrorInputSample) { invoke() } }
  Field(content = ComposableSingletonsKitchenSink.disabledInput)
  Field(content = ComposableSingletonsKitchenSink.input)
  Field { SelectAndDropdownSample(this) }
  // Read in the composable body because CompositionLocals can only be read during composition, not
  // inside the click handler; the captured navigator is handed to the action.
  val navigator: Navigator = LocalNavigator.current
  Field(content = {
    Link(
      text = EulaLinkStrings.strings[1],
      onClick = NavigateToEulaAction(navigator)
    )
  })
  Field { with(PositionTabSwitchContent) { invoke() } }
  Field(content = DialogAndSnackbarSample)
}

/**
 * Holds three strings built once, when the object is first accessed.
 */
private object CheckboxStrings {
  internal val strings: Array<String> = initStrings()

  // Each chunk is prefixed by its length, encoded as a char
  private fun initStrings(): Array<String> {
    val data = ""
    // Fixed size: more chunks than slots throws an index error, and fewer leave the remaining
    // slots as empty strings.
    val result = Array<String>(3) { "" }
    var stringIndex = 0
    // Only the first chunk has a fixed length. After each chunk, the char that follows gives the
    // next chunk's length. Example: the first string is data[0, 11); if data[11] has code 5, the
    // second string is data[12, 17).
    var chunk = 11
    var i = -1
    while (data.isNotEmpty()) {
      i++
      result[stringIndex++] = decodeString(28, splitChars(data.substring(i, i + chunk)))
      i += chunk
      // The loop is left here once the index reaches or passes the end of data.
      if (i >= data.length) break
      chunk = data[i].code
    }
    return result
  }

  private fun splitChars(string: String): CharArray = string.toCharArray().also {
    // A one-character chunk gets an extra XOR with this constant before the shared decoding step.
    if (it.size == 1) it[0] = (it[0].code xor 0x54).toChar()
  }

  private fun decodeString(key: Int, chars: CharArray): String {
    val k = intArrayOf(71, 112, 91, 73, 42, 76, 84)
    // Each char is XORed with the key combined with a table entry picked by position mod 7, so
    // index 9 uses k[2]; intern returns the pooled instance.
    for (i in chars.indices) chars[i] = (chars[i].code xor (key xor k[i % 7])).toChar()
    return String(chars).intern()
  }
}

/**
 * Same chunk layout as CheckboxStrings but with two slots and its own key, single-char constant
 * and table.
 */
private object DisabledCheckboxStrings {
  internal val strings: Array<String> = initStrings()

  // Each chunk is prefixed by its length, encoded as a char
  private fun initStrings(): Array<String> {
    val data = ""
    val result = Array<String>(2) { "" }
    var stringIndex = 0
    var chunk = 11
    var i = -1
    while (data.isNotEmpty()) {
      i++
      result[stringIndex++] = decodeString(54, splitChars(data.substring(i, i + chunk)))
      i += chunk
      if (i >= data.length) break
      chunk = data[i].code
    }
    return result
  }

  private fun splitChars(string: String): CharArray = string.toCharArray().also {
    if (it.size == 1) it[0] = (it[0].code xor 0x27).toChar()
  }

  private fun decodeString(key: Int, chars: CharArray): String {
    val k = intArrayOf(118, 1, 75, 17, 92, 94, 39)
    for (i in chars.indices) chars[i] = (chars[i].code xor (key xor k[i % 7])).toChar()
    return String(chars).intern()
  }
}

/**
 * Same layout again with two slots; the link row uses index 1.
 */
private object EulaLinkStrings {
  internal val strings: Array<String> = initStrings()

  // Each chunk is prefixed by its length, encoded as a char
  private fun initStrings(): Array<String> {
    val data = ""
    val result = Array<String>(2) { "" }
    var stringIndex = 0
    var chunk = 11
    var i = -1
    while (data.isNotEmpty()) {
      i++
      result[stringIndex++] = decodeString(31, splitChars(data.substring(i, i + chunk)))
      i += chunk
      if (i >= data.length) break
      chunk = data[i].code
    }
    return result
  }

  private fun splitChars(string: String): CharArray = string.toCharArray().also {
    if (it.size == 1) it[0] = (it[0].code xor 0x12).toChar()
  }

  private fun decodeString(key: Int, chars: CharArray): String {
    val k = intArrayOf(120, 58, 98, 39, 23, 14, 18)
    for (i in chars.indices) chars[i] = (chars[i].code xor (key xor k[i % 7])).toChar()
    return String(chars).intern()
  }
}

private fun splitChars(string: String): CharArray = string.toCharArray().also {
  if (it.size == 1) it[0] = (it[0].code xor 0x56).toChar()
}

private fun decodeString(key: Int, chars: CharArray): String {
  val k = intArrayOf(101, 19, 11, 87, 7, 96, 86)
  for (i in chars.indices) chars[i] = (chars[i].code xor (key xor k[i % 7])).toChar()
  return String(chars).intern()
}

/**
 * Top-level array built once, when this file's declarations are first initialized.
 */
private val strings: Array<String> = initStrings()

// Two length-prefixed segments; the first is decoded with key 111, the second with key 40
private fun initStrings(): Array<String> {
  var data = ""
  // Both segments write into this one array, because stringIndex is not reset between them, so at
  // most seven strings fit in total.
  val result = Array<String>(7) { "" }
  var stringIndex = 0
  var chunk = 50
  var key = 111
  var secondSegment = false
  var i = -1
  while (data.isNotEmpty()) {
    i++
    result[stringIndex++] = decodeString(key, splitChars(data.substring(i, i + chunk)))
    i += chunk
    // While data remains, the next chunk length is read from its prefix char and the loop
    // continues.
    if (i < data.length) {
      chunk = data[i].code
      continue
    }
    // Reached at the end of a segment; the first time, the loop switches data, starting chunk
    // length and key, and restarts at index -1; the second time, it stops.
    if (secondSegment) break
    data = ""
    chunk = 24
    key = 40
    secondSegment = true
    i = -1
  }
  return result
}
