/*
 * Launches a bring-into-view coroutine on each positioning while the shared marker is null.
 */
package compose.views.settings

import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.ui.node.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Brings the positioned node into view the first time it is laid out.
 */
internal class RelocateOnInitCallback(
    val isInit : Ref<Boolean>,
    val scope: CoroutineScope,
    val requester : BringIntoViewRequester,
) : (LayoutCoordinates) -> Unit {

    override operator fun invoke(v : LayoutCoordinates) {
        // The marker is set only after bringIntoView returns, so positionings before then each
        // launch another request.
        if(isInit.value == null) {
            scope.launch {
                RelocateOnInitLaunch(requester, isInit).relocate()
            }
        }

    }
}
