/*
 * Supplies an Indication that shows no interaction feedback.
 */
package jewel

import androidx.compose.foundation.Indication
import androidx.compose.foundation.IndicationInstance
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.runtime.Composable

object NoIndication : Indication {
    /**
     * Every call returns the one shared instance and ignores the source.
     */
    @Composable
    override fun rememberUpdatedInstance(source: InteractionSource): IndicationInstance =
        NoIndicationInstance
}
