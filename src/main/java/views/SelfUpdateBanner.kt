package views

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.UpdateManager
import jewel.JewelTheme
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.xnap.commons.i18n.I18n

/**
 * Banner that offers to install an available update of this application.
 */
class SelfUpdateBanner(
    /**
     * Service for managing updates of this application.
     */
    private val updateManager: UpdateManager,
    /**
     * Service for translating UI strings.
     */
    private val i18n: I18n,
    /**
     * Updates for this application.
     */
    private val selfUpdates: UpdateInfo,

) {
    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
        val startUpdate: () -> Unit = {
            GlobalScope.launch {
                updateManager.update(false)
            }
        }
        JewelTheme(true) {
            UpdateToolboxButton(
                i18n = i18n,
                onClick = startUpdate,
                selfUpdates = selfUpdates
            )()
        }
    }
}
