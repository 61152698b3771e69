/*
 * Tracks which screen the main window shows and which main-page tab is selected, both held as
 * Compose state so readers recompose on change. navigate pushes the outgoing screen onto an undo
 * stack when that screen allows going back, and back pops it. Both wrap the change in the before
 * and after hooks and report the old and new screens in a NavigationContext. changeTab acts only
 * on the main screen. getBackLabel uses the top of the undo stack to choose a label, and the
 * private helpers build its fallback text by XOR-decoding strings.
 */
package navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import com.jetbrains.toolbox.Storage
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.manager.StorageManager
import compose.navigation.Navigator
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Tool Box navigator.
 *
 * Allows two way screen and [Tab] navigation inside the tool box main window.
 */
class NavigatorImpl(
  initialScreen: Screen? = null,
  storageManager: StorageManager,
  private val onBeforeNavigate: () -> Unit = {},

  private val onAfterTabChange: (Tab) -> Unit = {},

  private val onAfterNavigate: (NavigationContext) -> Unit = {},
) : Navigator {
  // Only screens whose canGoBack is true are pushed, so back skips the others; the last element is
  // the next back target.
  private val undoStack: MutableList<Screen> = mutableListOf()

  /////////// Main Page ////////////////////

  private val storage: MutableStateFlow<Storage> = storageManager.storage

  // Starts at initialScreen, or Main when that is null.
  override val current: MutableState<Screen> =
    mutableStateOf(initialScreen ?: Screen.Main)

  // Peeks without removing; null on an empty stack, although back then goes to Main.
  override val previousScreen: Screen? get() = undoStack.lastOrNull()

  // Seeded once from the storage flow's current value; later storage emissions are not observed
  // here.
  private val mainPageTabState: MutableState<Tab> =
    mutableStateOf(storage.value.selectedMainPageTab)

  override var mainPageTab: Tab
    get() = mainPageTabState.value
    private set(value) {
      mainPageTabState.value = value
    }

  override fun navigate(screen: Screen, generator: EventGenerator) {
    // Re-navigating to the shown screen returns before any hook runs or the stack changes.
    if (current.value == screen) {
      return // already on the screen
    }

    // From A (canGoBack) to B, A is pushed, so back returns to A.
    if (current.value.canGoBack) {
      undoStack.add(current.value)
    }
    // Runs after the push but before current changes.
    onBeforeNavigate()
    val previous = current.value
    current.value = screen
    onAfterNavigate(NavigationContext(previous, screen, generator))
  }

  // On any other screen the call does nothing, not even the hooks.
  override fun changeTab(tab: Tab?) {
    // Navigation works only in Main Page
    if (current.value == Screen.Main) {
      onBeforeNavigate()

      // If no tab specified, swap tabs
      val swapTab = tab ?: let {
        // A null tab toggles: Projects becomes Tools and Tools becomes Projects.
        when (mainPageTab) {
          Tab.Projects -> Tab.Tools

          Tab.Tools -> Tab.Projects
        }
      }
      mainPageTab = swapTab

      // Tab changes report here only; onAfterNavigate is not called.
      onAfterTabChange(swapTab)
    }
  }

  override fun back(generator: EventGenerator) {
    // An empty stack falls back to Main, and unlike navigate the after hook fires even if Main is
    // already shown.
    val previous = undoStack.removeLastOrNull() ?: Screen.Main
    val currentScreen = current.value
    current.value = previous
    onAfterNavigate(NavigationContext(currentScreen, previous, generator))
  }
}

/**
 * There is no default; reading this without a provider calls error, which throws
 * IllegalStateException.
 */
val LocalNavigator: ProvidableCompositionLocal<Navigator> =
    compositionLocalOf { error(decryptLocalNavigatorString(9, toLocalNavigatorXorChars(""))) }

@Composable
fun getBackLabel(navigator: Navigator): String {
    val i18n = LocalI18n.current
    // Uses the translated tab name when going back to Main, else the previous title, else
    // translated strings[4].
    return if (navigator.previousScreen == Screen.Main) {
        i18n.tr(navigator.mainPageTab.name)
    } else {
        navigator.previousScreen?.title ?: i18n.tr(strings[4])
    }
}

/**
 * Built once at file initialization.
 */
private val strings: Array<String> = buildStrings()

// Decodes the string table from two encoded parts; every chunk after the first is prefixed by its length.
private fun buildStrings(): Array<String> {
    var encrypted = ""
    val stringCount = 5
    val stringTable = arrayOfNulls<String>(stringCount)
    var key = 96
    var stringTableIndex = 0
    var chunkLength = 6
    var stringIndex = -1
    var secondPart = false
    // Slots that are not decoded stay empty strings, so the unchecked cast below yields no nulls.
    stringTable.fill("")
    while (encrypted.isNotEmpty()) {
        // Skips the length character that follows the previous chunk.
        stringIndex++
        stringTable[stringTableIndex++] =
            decryptString(key, toXorChars(encrypted.substring(stringIndex, stringIndex + chunkLength)))
        stringIndex += chunkLength
        if (stringIndex < encrypted.length) {
            chunkLength = encrypted[stringIndex].code
            continue
        }
        if (secondPart) break
        // Resets the key, chunk length and index before decoding the second part.
        secondPart = true
        encrypted = ""
        key = 80
        chunkLength = 28
        stringIndex = -1
    }

    @Suppress("UNCHECKED_CAST")
    return stringTable as Array<String>
}

private fun toXorChars(encrypted: String): CharArray {
    val charArray = encrypted.toCharArray()
    if (encrypted.length < 2) {
        // Only a one-character input gets this extra XOR with 0x78.
        charArray[0] = (charArray[0].code xor 0x78).toChar()
    }
    return charArray
}

private fun decryptString(seed: Int, char: CharArray): String {
    val keySequence = intArrayOf(127, 26, 78, 22, 22, 107, 120)

    for (i in char.indices) {
        // Each char is XORed with seed xor the key entry at i mod 7, so position 7 reuses entry 0.
        char[i] = (char[i].code xor (seed xor keySequence[i % keySequence.size])).toChar()
    }
    return String(char).intern()
}

private fun toLocalNavigatorXorChars(encrypted: String): CharArray {
    val charArray = encrypted.toCharArray()
    if (encrypted.length < 2) {
        charArray[0] = (charArray[0].code xor 0xb).toChar()
    }
    return charArray
}

private fun decryptLocalNavigatorString(seed: Int, char: CharArray): String {
    // Same scheme as decryptString with a different key sequence.
    val keySequence = intArrayOf(100, 25, 90, 101, 71, 60, 11)

    for (i in char.indices) {
        char[i] = (char[i].code xor (seed xor keySequence[i % keySequence.size])).toChar()
    }
    return String(char).intern()
}
