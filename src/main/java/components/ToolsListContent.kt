/*
 * Builds the tool list screen from up to five collapsible sections: installed, manually installed,
 * automatically installed, online and available tools. Each section is drawn only when its list is
 * non-empty. Each of the last four resolves its expanded state from an enforced override and falls
 * back to the stored setting when the override is null. Header clicks go to toggle helpers that
 * either flip the override or update storage through the storage manager on the given coroutine
 * scope. The uninstall state and the selected index are shared with the child sections, so a
 * change in one is seen by the others.
 */
package components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.Storage
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.manager.StatisticsManager
import com.jetbrains.toolbox.manager.StorageManager

import compose.components.ToolUninstallInfo
import compose.components.layout.CollapsibleColumn

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.xnap.commons.i18n.I18n

/**
 * Holds all data and callbacks as constructor properties, so a fresh instance is built whenever
 * the inputs change, and calling it emits the UI.
 */
class ToolsListContent(
  private val installedTools: List<ToolItem>,
  private val manuallyInstalledTools: List<ApplicationManagerModelLocalEntryModel>,
  private val automaticallyInstalledTools: List<ApplicationManagerModelLocalEntryModel>,
  private val onlineTools: List<ApplicationManagerModelLocalEntryModel>,
  private val availableTools: List<ApplicationManagerModelRemoteEntryModel>,
  private val i18n: I18n,
  private val enforcedAvailableToolsVisibility: MutableState<Boolean?>,
  private val storage: State<Storage>,
  private val filter: String,
  private val model: ModelJson,
  private val applicationManager: ApplicationManager,
  private val statisticsManager: StatisticsManager,
  private val uninstallingToolState: MutableState<ToolUninstallInfo?>,
  private val selectedIndex: MutableState<Int>,
  private val enforcedManualToolsVisibility: MutableState<Boolean?>,
  private val scope: CoroutineScope,
  private val storageManager: StorageManager,
  private val onToolLaunching: (() -> Unit),
  private val onToolLaunched: (() -> Unit),
  private val enforcedAutoToolsVisibility: MutableState<Boolean?>,
  private val enforcedOnlineToolsVisibility: MutableState<Boolean?>,
  private val readyToInstallTools: List<ApplicationManagerModelRemoteEntryModel>,
  private val anyUnseenFreshTools: Boolean
) {
  /**
   * Reads several Compose states (`storage` and the override states), so a change to any of them
   * recomposes the affected sections.
   */
  @Composable
  operator fun invoke() {
    // The emptiness flags are computed once per composition and handed to earlier sections, so
    // each group knows which later groups exist.
    val hasInstalledTools = installedTools.run { isEmpty().not() }

    val hasManuallyInstalledTools = manuallyInstalledTools.run { isEmpty().not() }

    val hasAutomaticallyInstalledTools = automaticallyInstalledTools.run { isEmpty().not() }

    val hasOnlineTools = onlineTools.run { isEmpty().not() }

    val hasAvailableTools = availableTools.run { isEmpty().not() }

    // The installed section has a disabled header with a no-op click and no `expanded` argument,
    // so it cannot be collapsed by the user.
    if (hasInstalledTools) {
      // Title comes from `trc`, with `strings[3]` as the translation context and `strings[0]` as
      // the text.
      CollapsibleColumn(
        title = i18n.trc(strings[3], strings[0]),
        onHeaderClick = NoOpHeaderClick,
        enabled = false,
        expandedContent = {
          ToolsListGroupsContent(installedTools = installedTools,
              manuallyInstalledGroupVisible = hasManuallyInstalledTools,
              autoInstalledGroupVisible = hasAutomaticallyInstalledTools,
              onlineGroupVisible = hasOnlineTools, availableGroupVisible = hasAvailableTools,
              uninstallingToolState = uninstallingToolState, selectedIndex = selectedIndex)(this)
          ToolsListFadeContent(filter = filter, model = model, i18n = i18n,
              applicationManager = applicationManager, statisticsManager = statisticsManager)()
        }
      )
    }

    if (hasManuallyInstalledTools) {
      // Override wins when set; for example, an override of false with a stored value of true
      // gives a collapsed section.
      val isExpanded = enforcedManualToolsVisibility.value
          ?: storage.value.displayManuallyInstalledTools

      CollapsibleColumn(
        titleContent = {
          ToolsListHeaderContent(model = model, enforcedManualToolsVisibility =
              enforcedManualToolsVisibility, storage = storage, i18n = i18n)()
        },
        onHeaderClick = ToggleManualToolsVisibility(scope = scope,
            enforcedManualToolsVisibility = enforcedManualToolsVisibility,
            storageManager = storageManager),
        expanded = isExpanded,
        expandedContent = {
          ManuallyInstalledToolsContent(manuallyInstalledTools = manuallyInstalledTools,
              uninstallingToolState = uninstallingToolState,
              autoInstalledGroupVisible = hasAutomaticallyInstalledTools,
              onlineGroupVisible = hasOnlineTools, availableGroupVisible = hasAvailableTools,
              onToolLaunching = onToolLaunching, applicationManager = applicationManager,
              statisticsManager = statisticsManager, onToolLaunched = onToolLaunched).invoke(this)
        }
      )
    }

    // Same resolution as the manual group, but it reads the auto-install override and stored
    // setting.
    if (hasAutomaticallyInstalledTools) {
      val isExpanded = enforcedAutoToolsVisibility.value
          ?: storage.value.displayAutomaticallyInstalledTools

      CollapsibleColumn(
        titleContent = {
          AutoInstalledColumnHeader(model = model, enforcedAutoToolsVisibility =
              enforcedAutoToolsVisibility, storage = storage, i18n = i18n).invoke()
        },
        onHeaderClick = EnforcedToolsVisibilityToggle(scope = scope,
            enforcedAutoToolsVisibility = enforcedAutoToolsVisibility, storageManager =
            storageManager),
        expanded = isExpanded,
        expandedContent = {
          InstalledToolsContent(automaticallyInstalledTools = automaticallyInstalledTools,
              modelJson = model, uninstallingToolState = uninstallingToolState, onlineGroupVisible =
              hasOnlineTools, availableGroupVisible = hasAvailableTools, onToolLaunching = onToolLaunching,
              applicationManager = applicationManager, statisticsManager = statisticsManager,
              onToolLaunched = onToolLaunched)
        }
      )
    }

    if (hasOnlineTools) {
      // A null online override falls back to `displayOnlineTools` from the current storage
      // snapshot.
      val isExpanded = enforcedOnlineToolsVisibility.value ?:
          storage.value.displayOnlineTools

      CollapsibleColumn(
        titleContent = {
          OnlineToolsHeader(model = model, enforcedOnlineToolsVisibility =
              enforcedOnlineToolsVisibility, storage = storage, i18n = i18n)
        },
        onHeaderClick = onlineToolsVisibilityToggle(scope = scope, enforcedOnlineToolsVisibility =
            enforcedOnlineToolsVisibility, storageManager = storageManager),
        expanded = isExpanded,
        expandedContent = {
          onlineToolsGroup(onlineTools = onlineTools, uninstallingToolState =
              uninstallingToolState, availableGroupVisible = hasAvailableTools, onToolLaunching =
              onToolLaunching, applicationManager = applicationManager, statisticsManager =
              statisticsManager, onToolLaunched = onToolLaunched)
        }
      )
    }
    // `run` only scopes the available-tools locals to this block.
    run {
      if (hasAvailableTools) {
        // Without an enforced value the stored setting is updated, otherwise the enforced value is flipped
        val hideAvailableTools: () -> Unit = {
          if (enforcedAvailableToolsVisibility.value == null) {
            scope.launch { components.hideAvailableTools(storageManager) }
          } else {
            // The `!!` holds because this branch runs only after the null check above.
            enforcedAvailableToolsVisibility.value = !enforcedAvailableToolsVisibility.value!!
          }
        }
        // Keyed on the two state objects, so the derived state is rebuilt only if those objects
        // are replaced, not when their values change. Value changes are tracked by
        // `derivedStateOf` itself.
        val resolvedAvailableToolsVisibility = remember(enforcedAvailableToolsVisibility, storage) {
          derivedStateOf {
            enforcedAvailableToolsVisibility.value ?: storage.value.displayAvailableTools
          }
        }

        // Title, click handler and `expanded` share the same resolved visibility, so the header
        // and body cannot disagree.
        CollapsibleColumn(
          titleContent = {
            ToolsListColumnContent(readyToInstallTools = readyToInstallTools,
                anyUnseenFreshTools = anyUnseenFreshTools,
                resolvedAvailableToolsVisibility = resolvedAvailableToolsVisibility, i18n = i18n,
                onHide = hideAvailableTools)()
          },
          onHeaderClick = hideAvailableTools,
          expanded = resolvedAvailableToolsVisibility.value,
          expandedContent = { with(ToolsListAvailableTools(availableTools = availableTools)) { invoke() } }
        )
      }
    }
  }

  /**
   * `strings` is built once, on first use of the companion, and is indexed by the title lookup
   * above.
   */
  companion object {
    // Encrypted string table, decoded when the class is initialised
    private val strings: Array<String?> = run {
      // Four slots are filled in order by `chunkIndex`. `fill` makes unwritten slots empty strings
      // instead of null.
      val array = arrayOfNulls<String>(4)
      var chunkIndex = 0
      var rawData = ""
      var dataLength = rawData.length
      var chunkLength = '\t'.code
      var index = -1
      var key = 13
      var secondPart = false
      array.fill("")
      // Each pass decodes one chunk, stores it, then reads the next chunk length from the
      // character after it. When the data runs out, the loop switches once to a second segment
      // with its own key and starting length.
      while (rawData.isNotEmpty()) {
        // Pre-increment skips the length character, so the substring starts on the chunk's first
        // character.
        index++
        val word = decode(key, toChars(rawData.substring(index, index + chunkLength)))
        array[chunkIndex++] = word
        index += chunkLength
        if (index < dataLength) {
          // Chunk lengths are stored inline as character codes, one before each chunk.
          chunkLength = rawData[index].code
          continue
        }
        // A second exhaustion ends the loop, so at most two segments are read.
        if (secondPart) {
          break
        }
        rawData = ""
        dataLength = rawData.length
        chunkLength = '2'.code
        index = -1
        key = 86
        secondPart = true
      }
      array
    }

    /**
     * Only one-character chunks get an extra XOR before decoding. Longer chunks pass through
     * unchanged.
     */
    private fun toChars(text: String): CharArray {
      val chars = text.toCharArray()
      if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x43).toChar()
      }
      return chars
    }

    /**
     * XORs each character in place with `key` combined with a mask that cycles every seven
     * positions. Interning makes equal results share one instance.
     */
    private fun decode(key: Int, chars: CharArray): String {
      for (position in chars.indices) {
        val mask = when (position % 7) {
          0 -> 95
          1 -> 47
          2 -> 22
          3 -> 66
          4 -> 37
          5 -> 88
          else -> 67
        }
        chars[position] = (chars[position].code xor (key xor mask)).toChar()
      }
      return String(chars).intern()
    }
  }
}
