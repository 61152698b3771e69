/*
 * Draws the online tools column header with the online tool count, passing ColumnHeader the
 * inverse of the visibility flag. For example, enforced true gives false, while no enforced value
 * with displayOnlineTools false gives true.
 */
package components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.Storage
import org.xnap.commons.i18n.I18n

@Composable
internal fun OnlineToolsHeader(
    model: ModelJson,
    enforcedOnlineToolsVisibility: MutableState<Boolean?>,
    storage: State<Storage>,
    i18n: I18n
) {
    // An enforced visibility takes precedence over the stored setting
    ColumnHeader(
        model.online.size, enforcedOnlineToolsVisibility.value
            ?.not()
            ?: !storage.value.displayOnlineTools
    ) {
        ToolsListTextLabel(i18n).invoke()
    }
}
