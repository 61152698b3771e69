/*
 * Builds a modifier that scrolls its node into view once it is first positioned, by pairing a
 * positioning callback with a bring-into-view requester. The requester and marker are remembered
 * across recompositions and are shared with the callback and its coroutine. Each call also inverts
 * a file-level flag whenever the screen guard marker is null.
 */
package compose.views.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.ui.node.Ref
import navigation.Screen

object RelocateOnInit {

    @Composable
    operator fun invoke(
        modifier: Modifier,
    ): Modifier {

        val isDebug = readGuardFlag()

        val requester = remember {
            BringIntoViewRequester()
        }
        // Holds null until a relocation completes, and the callback relocates only while it is
        // null.
        val isInit = remember {
            Ref<Boolean>()
        }
        val scope = rememberCoroutineScope()
        // Both modifiers take the same requester, so the callback's request scrolls this node.
        val modifierWithConfig = modifier
            .onGloballyPositioned(
                RelocateOnInitCallback(
                    isInit = isInit,
                    scope = scope,
                    requester = requester
                )
            )
            .bringIntoViewRequester(requester)

        if(Screen.guardMarker() == null) {
            val temp = !isDebug
            writeGuardFlag(
                    temp
            )
        }
        return modifierWithConfig

    }

}

// The guard flag that RelocateOnInit reads and writes
private var guardFlag = false

private fun readGuardFlag(): Boolean = guardFlag

private fun writeGuardFlag(value: Boolean) {
    guardFlag = value
}
