/*
 * Holds one reusable instance of each kitchen-sink composable lambda so that callers pass the same
 * object on every recomposition instead of allocating a new one. Most entries forward to a sample
 * composable, passing their RowScope receiver. The label and link entries read text from string
 * tables that decodeStrings builds while the object initialises, before any lambda can run. A
 * separate enabled flag starts true after initialisation and is exposed through static accessors.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.SnackbarData
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import compose.components.Link
import jewel.Label

internal object ComposableSingletonsKitchenSink {
  internal val body: @Composable () -> Unit = { KitchenSinkBody() }

  internal val button: @Composable RowScope.() -> Unit = { ButtonSample(this) }

  internal val disabledButton: @Composable RowScope.() -> Unit = { DisabledButtonSample(this) }

  internal val secondButton: @Composable RowScope.() -> Unit = { SecondButtonSample(this) }

  internal val secondDisabledButton: @Composable RowScope.() -> Unit = { SecondDisabledButtonSample(this) }

  internal val primaryButton: @Composable RowScope.() -> Unit = { PrimaryButtonSample(this) }

  internal val disabledPrimaryButton: @Composable RowScope.() -> Unit = { DisabledPrimaryButtonSample(this) }

  internal val textButton: @Composable RowScope.() -> Unit = { TextButtonSample(this) }

  internal val disabledTextButton: @Composable RowScope.() -> Unit = { DisabledTextButtonSample(this) }

  /**
   * Runs the invoke of ThirdButtonSample with that object as receiver, while the RowScope receiver
   * stays in scope.
   */
  internal val thirdButton: @Composable RowScope.() -> Unit = { with(ThirdButtonSample) { invoke() } }

  internal val disabledDangerTextButton: @Composable RowScope.() -> Unit = { DisabledDangerTextButtonSample(this) }

  internal val linkButton: @Composable RowScope.() -> Unit = { LinkButtonSample(this) }

  internal val disabledLinkButton: @Composable RowScope.() -> Unit = { DisabledLinkButtonSample(this) }

  internal val externalLinkButton: @Composable RowScope.() -> Unit = { ExternalLinkButtonSample(this) }

  /**
   * Each table is filled during object initialisation, so it is ready by the time a lambda reads
   * its index.
   */
  private val labelStrings: Array<String> =
    decodeStrings("", '\u0005', 2, 111, 0x47, intArrayOf(78, 32, 62, 56, 82, 37, 71))

  private val linkStrings: Array<String> =
    decodeStrings("", '\u000b', 2, 21, 0x7d, intArrayOf(59, 50, 35, 99, 19, 104, 125))

  private val disabledLinkStrings: Array<String> =
    decodeStrings("", '\u000b', 2, 12, 0x22, intArrayOf(127, 53, 107, 69, 12, 120, 34))

  internal val label: @Composable RowScope.() -> Unit = {
    Label(labelStrings[0])
  }

  internal val link: @Composable RowScope.() -> Unit = {
    /** Basic hyperlink with text only */
    Link(linkStrings[1], onClick = {
      print("Link has been clicked")
    })
  }

  internal val disabledLink: @Composable RowScope.() -> Unit = {
    Link(disabledLinkStrings[1], onClick = {
      print("Link has been clicked")
    }, enabled = false)
  }

  internal val linkWithUrl: @Composable RowScope.() -> Unit = { LinkWithUrlSample(this) }

  internal val toggles: @Composable RowScope.() -> Unit = { ToggleSample(this) }

  /**
   * Renders nothing.
   */
  internal val firstEmptyField: @Composable RowScope.() -> Unit = {}

  internal val secondEmptyField: @Composable RowScope.() -> Unit = {}

  internal val disabledInput: @Composable RowScope.() -> Unit = { with(DisabledInputSample) { invoke() } }

  internal val input: @Composable RowScope.() -> Unit = { with(InputSample) { invoke() } }

  internal val settingsIcon: @Composable () -> Unit = { SettingsIconSample() }

  internal val leftTabContent: @Composable () -> Unit = { LeftTabText() }

  internal val rightTabContent: @Composable () -> Unit = { RightTabText() }

  internal val snackbar: @Composable (SnackbarData) -> Unit = { SnackbarSample(it) }

  internal val snackbarHost: @Composable (SnackbarHostState) -> Unit = { SnackbarHostSample(it) }

  /** Global switch; set once during initialization. */
  private var enabled:Boolean =false
  init {
    // Runs once on first access to the object, flipping the false default so the flag starts as
    // true.
    enabled = !enabled
  }
  @JvmStatic
  fun setEnabled(b: Boolean) {
    // Can override the initial value at any later point; isEnabled and isDisabled read it
    // directly.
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
    // Count must be at least the number of chunks in packed, or the index runs past the array.
    val strings = arrayOfNulls<String>(count)
    var index = 0
    val packedLength = packed.length
    var length = firstLength.code
    // Starts at -1 so that the first increment lands on index 0; every later increment skips the
    // length character that precedes the next chunk.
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
    // Only a one-character chunk gets this extra xor, applied before decodeChars runs its own
    // pass.
    if (chars.size == 1) {
      chars[0] = (chars[0].code xor shortKey).toChar()
    }
    return chars
  }

  private fun decodeChars(key: Int, chars: CharArray, table: IntArray): String {
    for (i in chars.indices) {
      // Each character is xored with key combined with one table entry, cycling every 7 positions,
      // so the table needs at least 7 entries.
      chars[i] = (chars[i].code xor (key xor table[i % 7])).toChar()
    }
    // Interning returns the pooled instance of an equal string.
    return String(chars).intern()
  }
}
