/*
 * Draws a fixed-height footer that fades between two layers for one tool. While an update is
 * offered and nothing is in progress, it shows an update button, plus a dismiss button when a
 * callback is given. While tool.progress is set, it shows InstallProgress. The update button
 * launches updateApplication for the tool's application type and channel in ApplicationManager's
 * coroutine scope. ApplicationManager and I18n come from composition locals.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.i18n.tra
import compose.components.decorations.FadeInOut
import compose.views.tools.components.InstallProgress
import jewel.Button
import jewel.getUnit
import jewel.unit
import kotlinx.coroutines.launch

// The footer of an installed tool's screens: its update (named by version where the screen shows another version's
// notes), with progress while it runs, and the dismiss button.
@Composable
fun ToolUpdateFooter(
    tool: ApplicationManagerModelLocalEntryModel,
    showVersion: Boolean = true,
    onUpdate: () -> Unit = {},
    onDismiss: (() -> Unit)? = null,
) {
    val applicationManager = LocalApplicationManager.current
    val i18n = LocalI18n.current
    val update = tool.defaultUpdate
    val progress = tool.progress
    // A fixed height of 3.5 units (3.5 × 8 = 28.dp) keeps the footer the same size while the
    // layers swap. Both layers sit start-aligned in the same Box.
    Box(Modifier.fillMaxWidth().height(getUnit(3.5)), contentAlignment = Alignment.CenterStart) {
        // This condition and the one at the second FadeInOut exclude each other, so at most one
        // layer is visible at a time.
        FadeInOut(visible = progress == null && update != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Button(
                    if (showVersion) i18n.tra("Update to {version}", "version" to update?.feedItem?.version) else i18n.tr("Update"),
                    {
                        applicationManager.launch { applicationManager.updateApplication(tool.feedItem.applicationType, tool.channelId) }
                        // onUpdate is called right after the launch and does not wait for the
                        // update to finish.
                        onUpdate()
                    },
                    primary = true,
                )
                // The dismiss button and its spacer appear only when the caller passes onDismiss.
                if (onDismiss != null) {
                    Spacer(Modifier.width(1.unit))
                    Button(i18n.tr("Dismiss"), onDismiss)
                }
            }
        }
        FadeInOut(visible = progress != null) {
            // InstallProgress needs a non-null value, so the content is guarded even though the
            // layer is shown only while progress is set.
            if (progress != null) InstallProgress(progress)
        }
    }
}
