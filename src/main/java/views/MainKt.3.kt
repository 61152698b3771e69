package views

import androidx.compose.foundation.BoxWithTooltip
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.ToolboxWindowListener
import compose.components.decorations.FadeInOut
import jewel.Icon
import jewel.icons.Icon
import jewel.icons.icon.Search
import jewel.unit
import compose.navigation.search
import androidx.compose.ui.awt.awtEventOrNull
import androidx.compose.foundation.TooltipArea
import java.awt.event.WindowListener
import navigation.LocalNavigator
import unnamed.DisposableShortcutSubscription

@Composable
internal fun SearchInput(value: TextFieldValue, placeholder: String, onValueChange: (TextFieldValue) -> Unit) {
    val i18n = LocalI18n.current
    val focusManager = LocalFocusManager.current
    val navigator = LocalNavigator.current
    val statisticsManager = LocalStatisticsManager.current
    val currentValue by rememberUpdatedState(value)
    val isFocusedState = remember { mutableStateOf(false) }
    var isFocused by isFocusedState
    val requester = remember { FocusRequester() }
    var searchInitiated by remember { mutableStateOf(false) }
    val blur: () -> Unit = {
        if (!focusManager.moveFocus(FocusDirection.Previous)) {
            focusManager.moveFocus(FocusDirection.Out)
        }
    }
    val activate: (Boolean) -> Unit = { forceFocus ->
        val currentValue = currentValue
        if (currentValue.text.isNotEmpty() && currentValue.selection.length != currentValue.text.length) {
            onValueChange(currentValue.copy(selection = TextRange(0, currentValue.text.length)))
        }
        if (!isFocused) {
            if (currentValue.text.isNotEmpty() || forceFocus) {
                requester.requestFocus()
            }
        }
    }

    // focus on search navigation
    val windowListener = remember {
        mutableStateOf<WindowListener?>(
            ToolboxWindowListener(
                onWindowActivated = {
                    activate(false)
                },
                onWindowDeiconified = {
                    activate(false)
                })
        )
    }
    DisposableShortcutSubscription(Unit) {
        addShortcut(search, action = SearchActivationAction(statisticsManager, navigator, activate))
    }

    val window = LocalApplicationWindow.current
    DisposableEffect(Unit) {
        window.defaultKeyAction[KeyEventType.Unknown] = SearchKeyHandler(onValueChange, requester, isFocusedState)
        window.window?.addWindowListener(windowListener.value)
        SearchInputDisposable(window, windowListener)
    }

    val colors = TextFieldDefaults.textFieldColors()
    val textColor = colors.textColor(enabled = true)
    val placeholderColor = colors.placeholderColor(enabled = true)
    val indicatorColor = Color(0xffbdc1c4)
    val body2 = MaterialTheme.typography.body2
    val underlineDrawBehindLambda = remember(indicatorColor) {
        {
            drawScope: DrawScope ->
            val strokeWidth = 1.dp.value * drawScope.density
            val y = drawScope.size.height + strokeWidth * 3
            drawScope.drawLine(
                color = indicatorColor,
                start = Offset(0f, y),
                end = Offset(drawScope.size.width, y),
                strokeWidth = strokeWidth
            )
        }
    }
    Row(
        modifier = Modifier.width(128.dp).drawBehind(underlineDrawBehindLambda),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Spacer(Modifier.width(0.25.unit))
        Icon(
            imageVector = Icon.Search,
            contentDescription = mainStrings[11],
            imageSize = 1.5.unit,
            tint = indicatorColor
        )
        Spacer(Modifier.width(0.5.unit))
        Row(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
            BasicTextField(
                value = value,
                onValueChange =
                    {
                        if (value.text.isEmpty()) {
                            if (it.text.isNotEmpty() && !searchInitiated) {
                                statisticsManager.event(
                                    if (navigator.mainPageTab == Tab.Tools) Counters.UI.Tools else Counters.UI.Projects,
                                    EventAction.Search.plus(EventGenerator.Keyboard)
                                )
                                searchInitiated = true
                            }
                        }
                        if (value != it) {
                            onValueChange(it)
                        }
                    },
                modifier = Modifier
                    .pointerHoverIcon(PointerIcon.Text)
                    .onFocusChanged(remember(isFocused) { { focusState: FocusState -> isFocused = focusState.isFocused } })
                    .fillMaxWidth()
                    .focusRequester(requester)
                    .onPreviewKeyEvent(
                        remember(blur, onValueChange) {
                            { keyEvent: KeyEvent ->
                                when (keyEvent.key) {
                                    Key.Escape -> {
                                        if (keyEvent.awtEventOrNull?.id == java.awt.event.KeyEvent.KEY_PRESSED) {
                                            blur()
                                            onValueChange(TextFieldValue(""))
                                        }
                                        true
                                    }

                                    else -> false
                                }
                            }
                        }),
                textStyle = body2.copy(color = textColor.value),
                singleLine = true,
                cursorBrush = SolidColor(textColor.value),
                decorationBox = { innerTextField ->
                    if (value.text.isEmpty()) {
                        Text(placeholder, color = placeholderColor.value, style = body2)
                    }
                    // inner text field
                    innerTextField()
                },
            )
        }
        Spacer(Modifier.width(0.5.unit))
        Box(modifier = Modifier.size(2.unit), contentAlignment = Alignment.Center) {
            FadeInOut(value.text.isNotEmpty()) {
                TooltipArea(tooltip = { TooltipContent(i18n) }) {
                    SearchInputIconButtonContent(onValueChange, 0, indicatorColor)()
                }
            }
        }
    }
}
