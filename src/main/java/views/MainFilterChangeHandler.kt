/*
 * Routes each new filter text to one of two states, depending on the main page's selected tab, so
 * one search field can drive either list. The class is used as a plain (TextFieldValue) -> Unit
 * callback.
 */
package views

import androidx.compose.ui.text.input.TextFieldValue
import com.jetbrains.toolbox.Tab
import compose.navigation.Navigator

/**
 * Hands a changed filter to the tab that is shown: the tools filter or the projects filter.
 */
internal class MainFilterChangeHandler(
    private val navigator: Navigator,
    private val toolFilterDelegate: androidx.compose.runtime.MutableState<TextFieldValue>,
    private val projectFilterDelegate: androidx.compose.runtime.MutableState<TextFieldValue>
) : Function1<TextFieldValue, Unit> {

    override fun invoke(value: TextFieldValue) {
        // Only Tools writes the tools filter. Every other tab value, Projects included, writes the
        // projects filter.
        if (navigator.mainPageTab == Tab.Tools) {
            toolFilterDelegate.value = value
        } else {
            projectFilterDelegate.value = value
        }
    }
}
