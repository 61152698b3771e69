/*
 * Handles edits of a tool's custom VM options; as a (String) -> Unit it can be passed directly as
 * a change callback. Each call launches applySettingsModel in ApplicationManager's coroutine scope
 * with a copy of the tool's settings model. In that copy, the IntelliJ part is intellijSettings
 * with customVmOptions replaced. The companion also decodes two strings when the class is
 * initialised; each uses its own one-char preparation and seven-entry XOR table.
 */
package compose.views.tools.installed.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.IntelliJModel

import kotlinx.coroutines.launch

internal class VmOptionsChanged(
  private val applicationManager: ApplicationManager,
  private val tool: ApplicationManagerModelLocalEntryModel,
  private val intellijSettings: IntelliJModel,
) : (String) -> Unit {

  override fun invoke(vmOptions: String) {
    // Every call starts its own coroutine. The new model is built from the intellijSettings
    // captured at construction, so each edit starts from the model as it was when this object was
    // made.
    applicationManager.launch {
      applicationManager.applySettingsModel(
        applicationType = tool.feedItem.applicationType,
        channelId = tool.channelId,
        newSettingsModel = tool.settingsModel.copy(
          intellij = intellijSettings.copy(customVmOptions = vmOptions))
      )
    }
  }

  companion object {
    /**
     * Decoded with key 46 after toCharArrayKeyed.
     */
    private val parameterName: String = decodeString(46, toCharArrayKeyed(""))

    /**
     * Decoded with key 58 after toCharArrayKeyedForState.
     */
    private val illegalStateMessage: String = decode(58, toCharArrayKeyedForState(""))

    private fun toCharArrayKeyed(s: String): CharArray = s.toCharArray().apply {
            // Only one-char input gets the extra XOR with 69.
            if (size == 1) this[0] = (this[0].code xor 69).toChar()
        }

    private fun decodeString(i: Int, cs: CharArray): String {
    // Each char is XORed with the key and the table entry for its position mod 7. Position 2 with
    // key 46 gives 46 xor 73 = 103.
    for (j in cs.indices) cs[j] = (cs[j].code xor i xor (j % 7).let { index ->
            when (index) {
                0 -> 45
                1 -> 94
                2 -> 73
                3 -> 22
                4 -> 94
                5 -> 3
                else -> 69
            }
        }).toChar()
    return String(cs).intern()
}
                private fun toCharArrayKeyedForState(s: String): CharArray = s.toCharArray().apply {
            // Only one-char input gets the extra XOR with 103.
            if (size == 1) this[0] = (this[0].code xor 103).toChar()
        }

    private fun decode(i: Int, cs: CharArray): String {
    // This table differs from decodeString's. Position 0 with key 58 gives 58 xor 115 = 73.
    for (j in cs.indices) cs[j] = (cs[j].code xor i xor (j % 7).let { index ->
            when (index) {
                0 -> 115
                1 -> 12
                2 -> 98
                3 -> 36
                4 -> 77
                5 -> 4
                else -> 103
            }
        }).toChar()
    return String(cs).intern()
}

  }
}
