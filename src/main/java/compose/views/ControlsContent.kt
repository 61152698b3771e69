/*
 * Renders an account row: the primary account from the local account manager yields a title and
 * subtitle, each held in remembered state that a labeled input edits and the avatar reflects.
 * Labels and fallback texts come from a string table built once when the object initializes, by
 * XOR-decoding chunks of blobs. A second class draws a bordered panel and shows a dialog only
 * while a shared boolean state is true, handing that state to both dialog actions.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.demo.LocalAccountManager
import compose.components.Avatar
import jewel.Input
import jewel.Label
import jewel.unit
import unnamed.jba
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.MutableState
import compose.components.Dialog
import unnamed.SECONDARY_TEXT_COLOR

@Suppress("DEPRECATION")
internal object ControlsContent {
    @Composable
    operator fun RowScope.invoke() {
        // collectAsState subscribes to the primary account, so a change of account recomposes this
        // row.
        val mainAccount = LocalAccountManager.current.jba.primaryAccount.collectAsState().value
        // With no account a fixed table entry is used; otherwise the trimmed full name, or another
        // entry when user info or the name is null.
        val mainTitle =
            if (mainAccount == null) strings[2]
            else mainAccount.userInfo?.fullName?.trim() ?: strings[0]
        val subTitle =
            if (mainAccount == null) strings[17]
            else mainAccount.userInfo?.email ?: strings[14]
        // remember has no key here, so these states keep the first derived values and any edits
        // even if the account later changes.
        val titleTextState = remember { mutableStateOf(mainTitle) }
        val subTitleTextState = remember { mutableStateOf(subTitle) }

        Row(verticalAlignment = Alignment.CenterVertically) {
            // When an input is cleared, the avatar falls back to the derived title or subtitle, so
            // it never gets an empty name or seed from an empty field.
            Avatar(
                name = titleTextState.value.ifEmpty { mainTitle },
                seed = subTitleTextState.value.ifEmpty { subTitle }
            )
            Spacer(Modifier.width(2.unit))
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Row {
                    // alignByBaseline on both label and input lines up their text baselines within
                    // the row.
                    Label(strings[20], Modifier.alignByBaseline())
                    Spacer(Modifier.width(0.5.unit))
                    Input(
                        value = titleTextState.value,
                        modifier = Modifier.alignByBaseline().width(220.dp),
                        onChange = NameInputHandler(titleTextState),
                        placeholder = mainTitle
                    )
                }
                Spacer(Modifier.height(0.5.unit))
                Row {
                    Label(strings[7], Modifier.alignByBaseline())
                    Spacer(Modifier.width(0.5.unit))
                    Input(
                        value = subTitleTextState.value,
                        modifier = Modifier.alignByBaseline().width(220.dp),
                        onChange = SeedInputHandler(subTitleTextState),
                        placeholder = subTitle
                    )
                }
            }
        }
    }

    // Each blob is a run of encoded chunks, every chunk but the first preceded by its length char.
    @Suppress("UNCHECKED_CAST")
    private val strings: Array<String> = run {
        // The table holds 21 slots and count keeps running across both blobs, so the second blob's
        // entries follow the first blob's.
        val decoded = arrayOfNulls<String>(21)
        var count = 0
        // Each triple gives a blob, the length of its first chunk and the XOR seed for all its
        // chunks.
        for ((blob, firstLength, seed) in listOf(Triple("", 10, 97), Triple("", 24, 126))) {
            var position = -1
            var chunkLength = firstLength
            decoded.fill("")
            while (blob.isNotEmpty()) {
                // position starts at -1 so the first chunk begins at 0; with first length 10 it
                // reads chars 0 to 9, position becomes 10, char 10 gives the next length, and the
                // next chunk starts at 11.
                position++
                decoded[count++] = decodeString(seed, blob.substring(position, position + chunkLength).toMaskedChars())
                position += chunkLength
                // Stopping at the end avoids reading a length char past the blob.
                if (position >= blob.length) break
                chunkLength = blob[position].toInt()
            }
        }
        decoded as Array<String>
    }

    /**
     * Each char is XORed with seed XOR a key component cycling every 7 indices; at index 8 the
     * component is 13, so with seed 97 the key is 108.
     */
    private fun decodeString(seed: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val keyComponent = when (i % 7) {
                0 -> 17
                1 -> 13
                2 -> 1
                3 -> 34
                4 -> 23
                5 -> 45
                else -> 82
            }
            chars[i] = chars[i].toInt().xor(seed.xor(keyComponent)).toChar()
        }
        // intern returns the canonical pooled instance of the decoded text.
        return String(chars).intern()
    }

    /**
     * Single-char chunks get an extra XOR with 0x52 before decoding; longer chunks pass through
     * unchanged.
     */
    private fun String.toMaskedChars(): CharArray = toCharArray().apply {
        if (size < 2) {
            this[0] = this[0].toInt().xor(0x52).toChar()
        }
    }
}

/**
 * Owns no state itself; visibility lives in the passed state, which the caller and the dialog
 * actions share.
 */
internal class DialogControlsContent(private val dialogVisibleState: MutableState<Boolean>) {

  @Composable
  fun invoke(values: PaddingValues) {

    // Fixed 240dp-high, full-width bordered column whose content is centered both ways.
    Column(
      modifier = Modifier
        .fillMaxWidth()
        .height(240.dp)
        .border(1.dp, SECONDARY_TEXT_COLOR.current(), MaterialTheme.shapes.medium),
      verticalArrangement = Arrangement.Center,
      horizontalAlignment = Alignment.CenterHorizontally) {
      Text("h›lTmȺfl`s}zqpphÐ")

      // The dialog is composed only while the state is true, so flipping it to false removes it on
      // the next recomposition.
      if (dialogVisibleState.value) {
        Dialog(
          "S",
          "Ȼ",
          remember(dialogVisibleState) { DialogPrimaryAction(dialogVisibleState) },
          Modifier,
          " ",
          "h",
          remember(dialogVisibleState) { DialogDismissAction(dialogVisibleState) })
      }
    }
  }
}
