/*
 * Draws the account avatar at card icon size from the full name, passing the email as its seed.
 */
package compose.views.settings.components

import androidx.compose.runtime.Composable

import compose.components.layout.CARD_ICON_SIZE

class AccountCardAvatarContent(
  private val fullName: String,
  private val email: String
)
{
  @Composable
  operator fun invoke()
  {
    compose.components.Avatar(fullName, seed = email, size = CARD_ICON_SIZE)
  }
}
