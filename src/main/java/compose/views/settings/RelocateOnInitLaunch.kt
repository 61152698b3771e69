package compose.views.settings

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.ui.node.Ref

internal class RelocateOnInitLaunch(
    val requester : BringIntoViewRequester,
    val isInit : Ref<Boolean>,
) {

    /**
     * Scrolls the node into view, then marks the relocation as done.
     */
    suspend fun relocate() {
        requester.bringIntoView()
        isInit.value = true
    }

}
