/*
 * Renders the header for the automatically installed tools column, passing ColumnHeader the number
 * of entries in model.auto, a flag derived from the visibility settings and a translated label.
 * The header reads the shared enforced-visibility state and the stored settings but never changes
 * either.
 */
package components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.Storage

import org.xnap.commons.i18n.I18n

class AutoInstalledColumnHeader(
    private val model: ModelJson,
    private val enforcedAutoToolsVisibility: MutableState<Boolean?>,
    private val storage: State<Storage>,
    private val i18n: I18n
) {

    @Composable
    fun invoke() {
        val size = model.auto.size
        // An enforced value takes priority over the stored setting, and the flag is the inverse of
        // whichever one applies. For example, enforced true gives false, and with no enforced
        // value a stored displayAutomaticallyInstalledTools of false gives true.
        val visible = enforcedAutoToolsVisibility.value.let {
            if (it == null) {
                !storage.value.displayAutomaticallyInstalledTools
            } else {
                !it
            }
        }
        ColumnHeader(size, visible) {
            Text(
                i18n.tr(
                    "6e7744375e155f7c522140321c184d6446196d771d0e07144e0f"
                )
            )
        }
    }
}
