/*
 * Renders a logout button for the active account. A click launches a coroutine on the account
 * provider that records a mouse logout event and then logs the account out. The label comes from a
 * string table built once in the companion's init block, where each length-prefixed chunk passes
 * through prepareChars and then decrypt.
 */
package compose.views.settings.components

import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.accounts.JetBrainsAccount
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager

import jewel.Button

import kotlinx.coroutines.launch

import org.xnap.commons.i18n.I18n

class AccountCardLogoutButton(
  private val i18n: I18n,
  private val jba: JetBrainsAccountProvider,
  private val statisticsManager: StatisticsManager,
  private val activeAccount: JetBrainsAccount
)
{
  @Composable
  operator fun invoke()
  {
    Button(
      i18n.tr(strings[1]),
      onClick =
      {
        jba.launch {
          // The event is recorded before the logout call, so it is counted even if logging out
          // fails.
          statisticsManager.event(Counters.UI.JetBrainsAccount, EventAction.Logout + EventGenerator.Mouse)
          jba.logout(activeAccount)
        }
      }
    )
  }

  companion object
  {
    private val strings: Array<String>

    // Decodes the packed string table: each chunk is prefixed by its length.
    init
    {
      val decoded = arrayOfNulls<String>(2)
      var index = 0
      val encoded = ""
      val length = "".length
      var chunkLength = '\u0012'.code
      var position = -1
      // Each slot starts non-null, so the unchecked cast below holds even if fewer chunks are
      // decoded than there are slots.
      decoded.fill("")
      while (encoded.isNotEmpty())
      {
        position++
        decoded[index++] = decrypt(76, prepareChars(encoded.substring(position, position + chunkLength)))
        position += chunkLength
        if (position >= length)
          break
        // The next chunk's length is read from the char just after the current chunk, and the
        // position++ at the top of the loop steps past it.
        chunkLength = encoded[position].code
      }
      @Suppress("UNCHECKED_CAST")
      val filled = decoded as Array<String>
      strings = filled
    }

    private fun prepareChars(text: String): CharArray
    {
      val chars = text.toCharArray()
      // Only single-char chunks get this extra XOR with 53 before the shared decrypt step.
      if (chars.size == 1)
        chars[0] = (chars[0].code xor 53).toChar()
      return chars
    }

    private fun decrypt(key: Int, chars: CharArray): String
    {
      for (index in chars.indices)
      {
        val mask = when (index % 7)
        {
          0 -> 127
          1 -> 92
          2 -> 47
          3 -> 67
          4 -> 18
          5 -> 71
          else -> 53
        }
        // Each char is XORed with the key combined with a mask picked by index mod 7, so the mask
        // pattern repeats every seven chars.
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
      }
      return String(chars).intern()
    }
  }
}
