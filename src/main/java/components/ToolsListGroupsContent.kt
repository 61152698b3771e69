/*
 * Renders every installed tool's content in list order. Each item gets two values: whether its
 * index equals the shared selected index, and a callback that stores uninstall info into shared
 * state. After the items, a group spacer is added when at least one of the four other groups is
 * visible.
 */
package components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import compose.components.ToolUninstallInfo
import compose.components.layout.CollapsibleColumnScope

internal class ToolsListGroupsContent(
    private val installedTools: List<ToolItem>,

    private val manuallyInstalledGroupVisible: Boolean,
    private val autoInstalledGroupVisible: Boolean,
    private val onlineGroupVisible: Boolean,
    private val availableGroupVisible: Boolean,

    private val uninstallingToolState: MutableState<ToolUninstallInfo?>,
    private val selectedIndex: MutableState<Int>
) {

    @Composable
    operator fun invoke(scope: CollapsibleColumnScope) {
        installedTools.forEachIndexed { index, item ->
            item.content.invoke(
                selectedIndex.value == index,
                remember(uninstallingToolState) { { info: ToolUninstallInfo -> uninstallingToolState.value = info } }
            )
        }

        // If all four flags are false, no spacer is drawn after the installed tools.
        if (manuallyInstalledGroupVisible || autoInstalledGroupVisible || onlineGroupVisible || availableGroupVisible) {
            ToolsGroupSpacer()
        }
    }

}
