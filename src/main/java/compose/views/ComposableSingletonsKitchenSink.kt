package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.SnackbarData
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import compose.components.Link
import jewel.Label

internal object ComposableSingletonsKitchenSink {
  internal val lambda_1: @Composable () -> Unit = { KitchenSinkLambda1() }

  internal val lambda_2: @Composable RowScope.() -> Unit = { KitchenSinkLambda12(this) }

  internal val lambda_3: @Composable RowScope.() -> Unit = { ComposableSingletonsKitchenSinkKt22(this) }

  internal val lambda_4: @Composable RowScope.() -> Unit = { ComposableSingletonsKitchenSinkKt23(this) }

  internal val lambda_5: @Composable RowScope.() -> Unit = { ComposableSingletonsKitchenSinkKt24(this) }

  internal val lambda_6: @Composable RowScope.() -> Unit = { ComposableSingletonsKitchenSinkKt25(this) }

  internal val lambda_7: @Composable RowScope.() -> Unit = { ComposableSingletonsKitchenSinkKt26(this) }

  internal val lambda_8: @Composable RowScope.() -> Unit = { ComposableSingletonsKitchenSinkKt27(this) }

  internal val lambda_9: @Composable RowScope.() -> Unit = { ComposableSingletonsKitchenSinkKt28(this) }

  internal val lambda_10: @Composable RowScope.() -> Unit = { with(KitchenSink2) { invoke() } }

  internal val lambda_11: @Composable RowScope.() -> Unit = { ComposableSingletonsKitchenSinkKt3(this) }

  internal val lambda_12: @Composable RowScope.() -> Unit = { ComposableSingletonsKitchenSinkKt4(this) }

  internal val lambda_13: @Composable RowScope.() -> Unit = { ComposableSingletonsKitchenSinkKt5(this) }

  internal val lambda_14: @Composable RowScope.() -> Unit = { ComposableSingletonsKitchenSinkKt6(this) }

  private val Strings_7: Array<String> =
    decodeStrings("", '\u0005', 2, 111, 0x47, intArrayOf(78, 32, 62, 56, 82, 37, 71))

  private val Strings_8: Array<String> =
    decodeStrings("", '\u000b', 2, 21, 0x7d, intArrayOf(59, 50, 35, 99, 19, 104, 125))

  private val Strings_9: Array<String> =
    decodeStrings("", '\u000b', 2, 12, 0x22, intArrayOf(127, 53, 107, 69, 12, 120, 34))

  internal val lambda_15: @Composable RowScope.() -> Unit = {
    Label(Strings_7[0])
  }

  internal val lambda_16: @Composable RowScope.() -> Unit = {
    /** Basic hyperlink with text only */
    Link(Strings_8[1], onClick = {
      print("Link has been clicked")
    })
  }

  internal val lambda_17: @Composable RowScope.() -> Unit = {
    Link(Strings_9[1], onClick = {
      print("Link has been clicked")
    }, enabled = false)
  }

  internal val lambda_18: @Composable RowScope.() -> Unit = { KitchenSinkLambda10(this) }

  internal val lambda_19: @Composable RowScope.() -> Unit = { KitchenSinkLambda11(this) }

  internal val lambda_20: @Composable RowScope.() -> Unit = {}

  internal val lambda_21: @Composable RowScope.() -> Unit = {}

  internal val lambda_22: @Composable RowScope.() -> Unit = { with(KitchenSink15) { invoke() } }

  internal val lambda_23: @Composable RowScope.() -> Unit = { with(KitchenSink16) { invoke() } }

  internal val lambda_24: @Composable () -> Unit = { KitchenSink17() }

  internal val lambda_25: @Composable () -> Unit = { KitchenSink18() }

  internal val lambda_26: @Composable () -> Unit = { KitchenSink19() }

  internal val lambda_27: @Composable (SnackbarData) -> Unit = { KitchenSink20(it) }

  internal val lambda_28: @Composable (SnackbarHostState) -> Unit = { ComposableSingletonsKitchenSinkKt21(it) }

  /** Global switch; set once during initialization. */
  private var enabled:Boolean =false
  init {
    enabled = !enabled
  }
  @JvmStatic
  fun setEnabled(b: Boolean) {
    enabled = b
  }

  @JvmStatic
  fun isEnabled()=enabled
  @JvmStatic
  fun isDisabled() = !isEnabled()

  /**
   * Unpacks a string table: each entry is a chunk of [packed] whose length is given by the
   * character preceding it (the first length is [firstLength]), decoded with [key] and [table].
   */
  private fun decodeStrings(
    packed: String,
    firstLength: Char,
    count: Int,
    key: Int,
    shortKey: Int,
    table: IntArray
  ): Array<String> {
    val strings = arrayOfNulls<String>(count)
    var index = 0
    val packedLength = packed.length
    var length = firstLength.code
    var start = -1
    strings.fill("")
    while (packed.isNotEmpty()) {
      start++
      strings[index++] = decodeChars(key, prepareChars(packed.substring(start, start + length), shortKey), table)
      start += length
      if (start >= packedLength) {
        break
      }
      length = packed[start].code
    }
    @Suppress("UNCHECKED_CAST")
    return strings as Array<String>
  }

  /** Single-character chunks get an extra xor with [shortKey]. */
  private fun prepareChars(chunk: String, shortKey: Int): CharArray {
    val chars = chunk.toCharArray()
    if (chars.size == 1) {
      chars[0] = (chars[0].code xor shortKey).toChar()
    }
    return chars
  }

  private fun decodeChars(key: Int, chars: CharArray, table: IntArray): String {
    for (i in chars.indices) {
      chars[i] = (chars[i].code xor (key xor table[i % 7])).toChar()
    }
    return String(chars).intern()
  }
}
