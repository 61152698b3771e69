/*
 * Callback that stores a chosen GraphicsApi by atomically swapping in a settings copy whose
 * internal section carries it.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.GraphicsApi
import kotlinx.coroutines.flow.update

internal class GraphicsApiSetter(private val settingsManager: SettingsManager): (GraphicsApi) -> Unit {
  override fun invoke(api: GraphicsApi) {
    settingsManager.settings.update {
      it.copy(internal = it.internal.copy(graphicsApi = api))
    }
  }
}
