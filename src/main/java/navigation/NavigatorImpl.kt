package navigation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.jetbrains.toolbox.Storage
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.analytics.EventGenerator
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
  private val undoStack: MutableList<Screen> = mutableListOf()

  /////////// Main Page ////////////////////

  private val storage: MutableStateFlow<Storage> = storageManager.storage

  override val current: MutableState<Screen> =
    mutableStateOf(initialScreen ?: Screen.Main)

  override val previousScreen: Screen? get() = undoStack.lastOrNull()

  private val mainPageTabState: MutableState<Tab> =
    mutableStateOf(storage.value.selectedMainPageTab)

  override var mainPageTab: Tab
    get() = mainPageTabState.value
    private set(value) {
      mainPageTabState.value = value
    }

  override fun navigate(screen: Screen, generator: EventGenerator) {
    if (current.value == screen) {
      return // already on the screen
    }

    if (current.value.canGoBack) {
      undoStack.add(current.value)
    }
    onBeforeNavigate()
    val previous = current.value
    current.value = screen
    onAfterNavigate(NavigationContext(previous, screen, generator))
  }

  override fun changeTab(tab: Tab?) {
    // Navigation works only in Main Page
    if (current.value == Screen.Main) {
      onBeforeNavigate()

      // If no tab specified, swap tabs
      val swapTab = tab ?: let {
        when (mainPageTab) {
          Tab.Projects -> Tab.Tools

          Tab.Tools -> Tab.Projects
        }
      }
      mainPageTab = swapTab

      onAfterTabChange(swapTab)
    }
  }

  override fun back(generator: EventGenerator) {
    val previous = undoStack.removeLastOrNull() ?: Screen.Main
    val currentScreen = current.value
    current.value = previous
    onAfterNavigate(NavigationContext(currentScreen, previous, generator))
  }
}
