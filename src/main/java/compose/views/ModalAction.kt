/*
 * Shows a full-screen busy state, with a progress indicator above a message label, centred both
 * ways inside the default content padding.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import components.layout.defaultViewContentPaddings
import jewel.Label
import jewel.ProgressIndicator
import jewel.getUnit

@Composable
fun ModalAction(message: String) {
    return Column(
            modifier = Modifier.fillMaxSize()
                .padding(defaultViewContentPaddings),
            verticalArrangement = Arrangement.spacedBy(getUnit(1),
                    Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
        // Column places children in call order, so the indicator sits above the message.
        ProgressIndicator()
        Label(message)
    }
}
