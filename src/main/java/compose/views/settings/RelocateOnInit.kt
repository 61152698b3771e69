package compose.views.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.RelocationRequester
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.relocationRequester
import androidx.compose.ui.node.Ref
import navigation.Screen

object RelocateOnInit {

    @Composable
    operator fun invoke(
        modifier: Modifier,
    ): Modifier {

        val isDebug = readGuardFlag()

        val requester = remember {
            RelocationRequester()
        }
        val isInit = remember {
            Ref<Boolean>()
        }
        val scope = rememberCoroutineScope()
        val modifierWithConfig = modifier
            .onGloballyPositioned(
                RelocateOnInitCallback(
                    isInit = isInit,
                    scope = scope,
                    requester = requester
                )
            )
            .relocationRequester(requester)

        if(Screen.guardMarker() == null) {
            val temp = !isDebug
            writeGuardFlag(
                    temp
            )
        }
        return modifierWithConfig

    }

}
