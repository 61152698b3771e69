/*
 * A change handler that writes each new text into the shared url state, which the input then reads
 * back.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState

internal class LoginMessageChanged(
  private val url : MutableState<String>,
) : Function1<String, Unit> {
  override fun invoke(newUrl: String): Unit {
    this.url.value = newUrl
  }
}
