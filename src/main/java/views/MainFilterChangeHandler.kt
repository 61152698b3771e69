package views

import androidx.compose.ui.text.input.TextFieldValue
import com.jetbrains.toolbox.Tab
import compose.navigation.Navigator

/**
 * Реализация обработчика изменения фильтра.
 */
internal class MainFilterChangeLambda(
    private val navigator: Navigator,
    private val toolFilterDelegate: androidx.compose.runtime.MutableState<TextFieldValue>,
    private val projectFilterDelegate: androidx.compose.runtime.MutableState<TextFieldValue>
) : Function1<TextFieldValue, Unit> {

    override fun invoke(value: TextFieldValue) {
        if (navigator.mainPageTab == Tab.Tools) {
            toolFilterDelegate.value = value
        } else {
            projectFilterDelegate.value = value
        }
    }
}
