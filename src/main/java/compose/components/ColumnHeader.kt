/*
 * Draws a column header row: a fixed-width leading slot that holds a rotating expand/collapse
 * arrow when the header is clickable, a title slot that fills the remaining width, and optional
 * trailing content that fades in and out. The String overload wraps the title in a Text and passes
 * it to the slot-based overload, which does the layout. The arrow's content description is read
 * from a string table built once, when the file loads, by XOR-decoding packed blocks.
 */
package compose.components

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.Icon as MaterialIcon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import compose.components.decorations.FadeInOut
import compose.jewel.cursor
import jewel.unit
import jewel.icons.Icon
import jewel.icons.icon.Expand
import unnamed.APP_HORIZONTAL_PADDING

// Decodes the two packed string blocks into the lookup table used by this file
private val decodedStrings = Array(15) { "" }.let { array ->
    var index = 0
    // Each character is XORed with this key combined with a value chosen by the character's
    // position; the second block uses 74 instead.
    var xorKey = 42
    // Starts at -1 because the loop increments before reading, so the first segment begins at
    // index 0; after a segment it points at the next segment's length character.
    var segmentIndex = -1
    // The first segment's length is the code of '2' (50); later lengths are read from the buffer
    // itself.
    var segmentLength = '2'.code
    var buffer = ""
    var bufferLength = buffer.length
    var secondBlock = false
    if (bufferLength == 0) return@let array

    while (true) {
        segmentIndex++
        val encrypted = buffer.substring(segmentIndex, segmentIndex + segmentLength)
        val processedChars = encrypted.toCharArray().apply {
            // Single-character segments get an extra XOR with 0x5F before the shared pass.
            if (size == 1) this[0] = this[0].code.xor(0x5F).toChar()
        }

        for (charIndex in processedChars.indices) {
            val currentChar = processedChars[charIndex]
            // Cycles every seven positions, with positions 5 and 6 both using 95; for example,
            // charIndex 9 gives 9 % 7 = 2, so 35, and 42 xor 35 = 9 is applied.
            val transform = when (charIndex % 7) {
                0 -> 92
                1 -> 10
                2 -> 35
                3 -> 19
                4 -> 101
                5 -> 95
                else -> 95
            }
            processedChars[charIndex] = (currentChar.code xor (xorKey xor transform)).toChar()
        }

        // The index runs across both blocks, so together they can fill at most 15 slots.
        array[index++] = String(processedChars).intern()

        segmentIndex += segmentLength
        if (segmentIndex < bufferLength) {
            segmentLength = buffer[segmentIndex].code
            continue
        }
        if (secondBlock) break

        // Resets the cursor state so the second block is decoded with key 74 and a first segment
        // length of 8.
        secondBlock = true
        xorKey = 74
        segmentIndex = -1
        segmentLength = 8
        buffer = ""
        bufferLength = buffer.length
    }
    array
}

/**
 * Convenience overload that turns a plain title into a Text styled with titleStyle.
 */
@Composable
fun ColumnHeader(
  title: String,
  modifier: Modifier = Modifier,
  titleStyle: TextStyle = MaterialTheme.typography.subtitle2,
  clickable: Boolean = false,
  expanded: Boolean = true,
  paddingValues: PaddingValues = PaddingValues(0.unit, 1.unit),
  onClick: () -> Unit = {},
  customContent: (@Composable () -> Unit)? = null,
) =
  ColumnHeader(
    modifier = modifier, expanded = expanded, clickable = clickable,
    paddingValues = paddingValues, onClick = onClick, customContent = customContent,
    titleContent = { Text(text = title, style = titleStyle) },
    titleStyle = titleStyle
  )

/**
 * The click handler and hand cursor are active only when clickable is true; clickable is applied
 * before padding, so the padded area also receives clicks.
 */
@Composable
fun ColumnHeader(
  modifier: Modifier = Modifier,
  titleStyle: TextStyle = MaterialTheme.typography.subtitle2,
  clickable: Boolean = false,
  expanded: Boolean = true, paddingValues: PaddingValues = PaddingValues(0.unit, 1.unit),
  onClick: () -> Unit = {},
  customContent: (@Composable () -> Unit)? = null, titleContent: @Composable (() -> Unit)
) =
  Row(
    modifier = modifier
      .clickable(enabled = clickable, role = Role.Button, onClick = onClick)
      .padding(paddingValues)
      .cursor(PointerIcon.Hand, clickable),
    verticalAlignment = Alignment.CenterVertically
  ) {

    // This slot keeps the same width even without the arrow, so titles stay aligned across
    // headers.
    Row(
      modifier = Modifier.width(APP_HORIZONTAL_PADDING),
      horizontalArrangement = Arrangement.Center,
      verticalAlignment = Alignment.Top
    ) {
      if (clickable)
        ExpandCollapseIcon(expanded)
    }

    // The weight makes the title take all leftover width, which pushes the custom content to the
    // end.
    Row(
      modifier = Modifier.weight(1f),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.Top
    ) {
      // Text inside titleContent that sets no style of its own inherits titleStyle.
      CompositionLocalProvider(LocalTextStyle provides titleStyle) { titleContent() }
    }


    FadeInOut(customContent != null) {
      Row(
        modifier = Modifier.padding(end = APP_HORIZONTAL_PADDING),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
      ) {
        customContent?.invoke()
      }
    }
  }

@Composable
private fun ExpandCollapseIcon(
  expanded: Boolean,
  modifier: Modifier = Modifier,
  contentDescription: String? = if (expanded) decodedStrings[13] else decodedStrings[7],
) {
  val initialRotationDegrees = if (expanded) 90f else 0f
  val endRotationDegrees = if (expanded) 90f else 0f

  // Because it is remembered, the initial angle applies only on first composition; later changes
  // animate from the current angle.
  val angle = remember { Animatable(initialRotationDegrees) }

  // A change in expanded restarts this effect, cancelling any running animation.
  LaunchedEffect(expanded) {
    angle.animateTo(endRotationDegrees)
  }

  MaterialIcon(
    Icon.Expand, contentDescription, modifier = modifier.rotate(angle.value).size(1.5.unit),
  )
}
