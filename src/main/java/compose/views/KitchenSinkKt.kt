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
fun KitchenSink() = View(content = ComposableSingletonsKitchenSink.lambda_1)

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
  Field { with(ControlsContent) { this@Field.invoke() } }
  Field(content = ComposableSingletonsKitchenSink.lambda_2)
  Field(content = ComposableSingletonsKitchenSink.lambda_3)
  Field(content = ComposableSingletonsKitchenSink.lambda_4)
  Field(content = ComposableSingletonsKitchenSink.lambda_5)
  Field(content = ComposableSingletonsKitchenSink.lambda_6)
  Field(content = ComposableSingletonsKitchenSink.lambda_7)
  Field(content = ComposableSingletonsKitchenSink.lambda_8)
  Field(content = ComposableSingletonsKitchenSink.lambda_9)
  Field(content = ComposableSingletonsKitchenSink.lambda_10)
  Field(content = ComposableSingletonsKitchenSink.lambda_11)
  Field(content = ComposableSingletonsKitchenSink.lambda_12)
  Field(content = ComposableSingletonsKitchenSink.lambda_13)
  Field(content = ComposableSingletonsKitchenSink.lambda_14)
  Field { KitchenSinkKtControls2(this) }
  Field(content = KitchenSinkControls3)
  Field(content = ComposableSingletonsKitchenSink.lambda_15)
  Field(content = ComposableSingletonsKitchenSink.lambda_16)
  Field(content = ComposableSingletonsKitchenSink.lambda_17)
  Field(content = ComposableSingletonsKitchenSink.lambda_18)
  Field(content = ComposableSingletonsKitchenSink.lambda_19)
  val checkboxState: MutableState<Boolean> = remember { mutableStateOf(false) }
  Field(content = {
    Checkbox(
      text = compose.views.Controls4Strings.strings[2],
      checked = checkboxState.value,
      onChanged = remember(checkboxState) { KitchenSinkControls4Lambda11(checkboxState) }
    )
  })
  Field(content = {
    Checkbox(
      text = Controls5Strings.strings[1],
      checked = checkboxState.value,
      onChanged = KitchenSinkControls5Lambda1,
      enabled = false
    )
  })
  Field(content = ComposableSingletonsKitchenSink.lambda_20)
  Field(content = ComposableSingletonsKitchenSink.lambda_21)
  Field { KitchenSinkControls6(this) }
  Field { KitchenSinkControls7(this) }
  Field { with(KitchenSinkKtControls8) { invoke() } }
  Field(content = ComposableSingletonsKitchenSink.lambda_22)
  Field(content = ComposableSingletonsKitchenSink.lambda_23)
  Field { KitchenSinkControls9(this) }
  val navigator: Navigator = LocalNavigator.current
  Field(content = {
    Link(
      text = compose.views.Controls10Strings.strings[1],
      onClick = NavigateToEulaAction(navigator)
    )
  })
  Field { with(PositionTabSwitchContent) { invoke() } }
  Field(content = KitchenSinkControls12)
}

private object Controls4Strings {
  internal val strings: Array<String> = initStrings()

  // Each chunk is prefixed by its length, encoded as a char
  private fun initStrings(): Array<String> {
    val data = ""
    val result = Array<String>(3) { "" }
    var stringIndex = 0
    var chunk = 11
    var i = -1
    while (data.isNotEmpty()) {
      i++
      result[stringIndex++] = decodeString(28, splitChars(data.substring(i, i + chunk)))
      i += chunk
      if (i >= data.length) break
      chunk = data[i].code
    }
    return result
  }

  private fun splitChars(string: String): CharArray = string.toCharArray().also {
    if (it.size == 1) it[0] = (it[0].code xor 0x54).toChar()
  }

  private fun decodeString(key: Int, chars: CharArray): String {
    val k = intArrayOf(71, 112, 91, 73, 42, 76, 84)
    for (i in chars.indices) chars[i] = (chars[i].code xor (key xor k[i % 7])).toChar()
    return String(chars).intern()
  }
}

private object Controls5Strings {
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

private object Controls10Strings {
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

private val strings: Array<String> = initStrings()

// Two length-prefixed segments; the first is decoded with key 111, the second with key 40
private fun initStrings(): Array<String> {
  var data = ""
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
    if (i < data.length) {
      chunk = data[i].code
      continue
    }
    if (secondSegment) break
    data = ""
    chunk = 24
    key = 40
    secondSegment = true
    i = -1
  }
  return result
}
