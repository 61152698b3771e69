/*
 * Tries one troubleshooting input as an IDE token and reports the result through shared Compose
 * states.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState

import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider

internal class TroubleshootSubmitCoroutine(private val jba: JetBrainsAccountProvider,
                                           private val input: String,
                                           private val onTroubleshootEnd: () -> Unit,
                                           private val errorState: MutableState<Boolean>,
                                           private val loaderState: MutableState<Boolean>,
                                           private val textState: MutableState<String>) {
  suspend operator fun invoke() {
    // A rejected token sets the error flag, and an accepted one clears it.
    if (!jba.tryHandleIDEToken(input)) {
      errorState.value = true
    }
    else {
      errorState.value = false
    }
    // The loader is cleared on both outcomes, before the success branch runs.
    loaderState.value = false
    // Only on success is the field emptied and troubleshooting ended. A failed input stays in the
    // field so it can be corrected.
    if (!errorState.value) {
      textState.value = ""
      onTroubleshootEnd()
    }
  }
}
