/*
 * Acts as the change callback for the troubleshooting text field. It stores every input and starts
 * a token submission for non-blank input on jba, which serves as the coroutine scope.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState

import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider

import kotlinx.coroutines.launch

internal class TroubleshootTextHandler(private val jba: JetBrainsAccountProvider,
                                       private val loaderState: MutableState<Boolean>,
                                       private val textState: MutableState<String>,
                                       private val onTroubleshootEnd: () -> Unit,
                                       private val errorState: MutableState<Boolean>) : (String) -> Unit {
  override operator fun invoke(s: String) {
    textState.value = s
    // Blank or whitespace-only input updates the text but submits nothing and leaves the loader
    // unchanged.
    if (s.isNotBlank()) {
      loaderState.value = true // the submit below clears it
      // Each non-blank change launches its own coroutine, so new typing during a pending check
      // starts a further submission.
      jba.launch {
        TroubleshootSubmitCoroutine(jba, s, onTroubleshootEnd, errorState, loaderState, textState).invoke()
      }
    }
  }
}
