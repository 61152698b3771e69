package compose.views

import androidx.compose.runtime.MutableState

/**
 * Callback that stores the result it receives from the footer animation in [footerAnimationResultState]
 */
class LeftoverIDEDirectoriesFooterAnimationCallback(private val footerAnimationResultState: MutableState<Boolean>) :
    (Boolean) -> Unit {

    override operator fun invoke(result: Boolean) {
        footerAnimationResultState.value = result
    }
}
