/*
 * Builds the main window's settings dropdown, the search field and the authentication warning icon
 * for a Compose desktop UI, and decodes the text tables they use. The tables are file-level values
 * and objects filled at initialization by xor-ing each char with a key and a mask chosen by its
 * position. The composables only index into these tables. MainMenu maps each menu item to a
 * numeric key and runs the matching action in a coroutine when the item is picked. SearchInput
 * keeps the caller's TextFieldValue and sends edits back through onValueChange, and it hooks
 * window activation, a search hotkey and window-level key handling so it can take focus;
 * AuthenticationWarning opens and closes its help popup through one shared expanded state.
 */
package views

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.i18n.tra
import compose.jewel.TooltipArea
import compose.navigation.checkForUpdates
import compose.navigation.navigateToSettings
import compose.navigation.quitApp
import jewel.Dropdown
import jewel.DropdownItem
import jewel.icons.Icon
import jewel.icons.icon.ExternalLink
import jewel.unit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import navigation.LocalNavigator
import androidx.compose.foundation.BoxWithTooltip
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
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
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.ToolboxWindowListener
import compose.components.decorations.FadeInOut
import jewel.Icon
import jewel.icons.icon.Search
import compose.navigation.search
import androidx.compose.ui.awt.awtEventOrNull
import androidx.compose.foundation.TooltipArea
import java.awt.event.WindowListener
import unnamed.DisposableShortcutSubscription
import androidx.compose.foundation.layout.RowScope
import compose.components.decorations.SecondaryText
import compose.navigation.Hotkey
import jewel.getUnit
import navigation.Screen
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.demo.LocalAccountManager
import compose.components.Link
import compose.components.form.ContextHelp
import jewel.IconButton
import jewel.icons.icon.Warning
import unnamed.WARNING_TEXT_COLOR
import unnamed.jba

// Decodes the string table from two length-prefixed encoded blocks.
internal val mainStrings: Array<String?> = run {
  // Slots for 31 entries; index keeps counting across both blocks, so the second block's entries
  // follow the first block's.
  val result = arrayOfNulls<String>(31)
  var index = 0
  var data = ""
  // length is the size of the current block; pos moves past each entry and past the length char
  // that follows it.
  var length = ""
          .length
  // The block's first entry length is taken from a char code; later lengths are read from the data
  // itself.
  var chunk = '2'.code
  var pos = -1
  result.fill("")
  // Entries of the first block are decoded with key 10 on each pass of this loop. When that block
  // runs out, the inner loop switches to the second block and key 126 and stays there until that
  // block ends.
  outer@ while (data.isNotEmpty()) {
    var key = 10
    // pos sits on a length char, or at -1 at the start, so one step lands on the entry's first
    // char.
    pos++
    var part = data.substring(pos, pos + chunk)
    var stage = -1
    while (true) {
      val decoded = decodeString(key, toEncodedChars(part))
      // stage 0 marks entries of the second block; stage -1 marks entries of the first.
      if (stage == 0) {
        result[index++] = decoded
        // After the entry, pos points at the next entry's length char; reaching the end stops all
        // decoding.
        pos += chunk
        if (pos < length) {
          chunk = data[pos].code
        } else {
          break@outer
        }
      } else {
        result[index++] = decoded
        pos += chunk
        if (pos < length) {
          chunk = data[pos].code
          // More entries remain in the first block, so the outer loop restarts, which resets key
          // to 10 and stage to -1.
          continue@outer
        }
        // The first block is done: load the second block, take its first entry length from a fixed
        // char code and restart pos before it.
        data = ""
        length = ""
                .length
        chunk = '\u001c'.code
        pos = -1
      }
      // key is set again on each pass because the inner loop returns here for every second-block
      // entry.
      key = 126
      pos++
      part = data.substring(pos, pos + chunk)
      stage = 0
    }
  }
  result
}

// Converts an encoded string to chars; single-char strings get their only char pre-masked.
private fun toEncodedChars(s: String): CharArray = s.toCharArray().also { z -> if (z.size == 1) z[0] = (z[0].code xor 0x9).toChar() }

// Decodes the chars in place with a 7-step repeating xor mask combined with the key.
private fun decodeString(seed: Int, z: CharArray): String {
    // The mask index cycles with period 7, so char 8 uses the same mask as char 1. Each char is
    // xor-ed with seed xor mask, and xor undoes itself, so applying it twice restores the input.
    for (i in z.indices) {
        val mask = when (i % 7) { 0 -> 0x7D; 1 -> 0x3C; 2 -> 0x58; 3 -> 0x5C; 4 -> 0x2F; 5 -> 0x65; else -> 0x9 }
        z[i] = (z[i].code xor (seed xor mask)).toChar()
    }
    // Interned so that equal decoded texts share one String instance.
    return String(z).intern()
}

/**
 * Three slots filled from one segment; MainMenu passes entry 2 to i18n.tr as the settings item
 * label.
 */
private val settingsItemStrings = decodeStringTable(
    3, listOf(Triple("", 19, 37)), 0x29, intArrayOf(109, 12, 17, 72, 74, 111, 41)
)

/**
 * MainMenu passes entry 0 to i18n.tr as the update-check item label.
 */
private val updatesItemStrings = decodeStringTable(
    3, listOf(Triple("", 17, 106)), 0x17, intArrayOf(16, 95, 46, 34, 68, 127, 23)
)

/**
 * Entry 1 is passed to i18n.tr for the website item label, and entry 2 is the content description
 * of that item's icon.
 */
private val externalLinkItemStrings = decodeStringTable(
    4, listOf(Triple("", 14, 6), Triple("", 16, 52)), 0x6e, intArrayOf(20, 1, 44, 99, 15, 122, 110)
)

/**
 * MainMenu passes entry 2 to i18n.tr as the quit item label.
 */
private val quitItemStrings = decodeStringTable(
    3, listOf(Triple("", 15, 98)), 0x61, intArrayOf(117, 64, 34, 75, 2, 51, 97)
)

/**
 * Entries 0 and 5 become the tool and link data of the statistics event sent when the website item
 * is picked.
 */
private val menuEventStrings = decodeStringTable(
    7, listOf(Triple("", 7, 75), Triple("", 13, 44)), 0x29, intArrayOf(119, 22, 114, 78, 7, 112, 41)
)

/**
 * Entry 0 is the tooltip key for i18n.tra, and entries 1 and 2 are passed to it as a pair.
 */
private val tooltipStrings = decodeStringTable(
    3, listOf(Triple("", 16, 31)), 0x11, intArrayOf(55, 120, 54, 84, 4, 58, 17)
)

// Each segment is (data, length of its first entry, key); after every entry the next char holds the next entry's length
private fun decodeStringTable(
    size: Int,
    segments: List<Triple<String, Int, Int>>,
    singleCharMask: Int,
    keyTable: IntArray,
): Array<String> {
    // index runs across all segments, so a later segment's entries are placed after an earlier
    // segment's.
    val table = arrayOfNulls<String>(size)
    var index = 0
    for ((data, firstLength, key) in segments) {
        var length = firstLength
        var position = -1
        table.fill("")
        // Walks the data as entry, length char, entry and so on: position sits on a length char
        // (or -1), steps past it and takes length chars.
        while (data.isNotEmpty()) {
            position++
            val chars = data.substring(position, position + length).toCharArray()
            // This is the same one-char pre-mask as toEncodedChars, but with a mask given per
            // table.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor singleCharMask).toChar()
            }
            for (i in chars.indices) {
                // keyTable plays the role of the 7-step mask; for example, index 9 uses
                // keyTable[2].
                chars[i] = (chars[i].code xor (key xor keyTable[i % 7])).toChar()
            }
            table[index++] = String(chars).intern()
            position += length
            // Stops when no length char follows the entry.
            if (position >= data.length) {
                break
            }
            length = data[position].code
        }
    }
    // The cast relies on fill having put a non-null string in every slot.
    @Suppress("UNCHECKED_CAST")
    return table as Array<String>
}

/**
 * Renders the main dropdown, whose trigger is the settings icon with a tooltip. Items carry Int
 * keys 1 to 4, which the selection handler matches. The handler runs in a coroutine scope tied to
 * this composable, so its coroutines are cancelled when the composable leaves composition.
 */
@Composable
fun MainMenu() {
    val localScope = rememberCoroutineScope()
    val navigator = LocalNavigator.current
    val applicationManager = LocalApplicationManager.current
    val statisticsManager = LocalStatisticsManager.current
    val uriHandler = LocalOsIntegration.current
    val i18n = LocalI18n.current
    // Three layout units; half of this is the radius of the unbounded ripple on the anchor.
    val unit = 3.unit

    // Each item's value is the number of its action in the handler below (the item keys are hidden strings, all alike).
    val menuItems = listOf<DropdownItem<Int>>(
        DropdownItem(1) {
            MenuItemWithHotkey(i18n.tr(settingsItemStrings[2]), navigateToSettings)
        },
        DropdownItem(2) {
            MenuItemWithHotkey(i18n.tr(updatesItemStrings[0]), checkForUpdates)
        },
        DropdownItem.Delimiter as DropdownItem<Int>,
        DropdownItem(3) {
            Text(i18n.tr(externalLinkItemStrings[1]))
            Spacer(Modifier.width(0.25.unit))
            // The icon marks this item as one that opens an outside page.
            Icon(
                Icon.ExternalLink,
                externalLinkItemStrings[2],
                Modifier.size(2.unit)
            )
        },
        DropdownItem(4) {
            MenuItemWithHotkey(i18n.tr(quitItemStrings[2]), quitApp)
        },
    )

    Dropdown(
        menuItems,
        { key ->
            localScope.launch {
                // key is the picked item's value; any other value does nothing.
                when (key) {
                    1 -> openSettings(statisticsManager, navigator)
                    2 -> refreshApplications(applicationManager)
                    3 -> {
                        // The event is recorded before the page is opened, so it is counted even
                        // if the open call throws.
                        statisticsManager.event(
                            Counters.UI.ToolsOpenWebsite,
                            EventAction.Open + EventGenerator.Mouse +
                                EventData.Tool(menuEventStrings[0]) + EventData.Link(menuEventStrings[5])
                        )
                        // Opening a URL goes through the OS and may block, so it runs on the IO
                        // dispatcher and the coroutine resumes when it returns.
                        withContext(Dispatchers.IO) { openMessageUrl(uriHandler) }
                    }
                    4 -> exitApplication(statisticsManager)
                }
            }
        },
        anchorIndication = rememberRipple(bounded = false, radius = unit / 2)
    ) {
        TooltipArea(i18n.tra(tooltipStrings[0], tooltipStrings[1] to tooltipStrings[2])) {
            // SettingsIconContent returns composable content, which is invoked here as the
            // dropdown anchor.
            SettingsIconContent(i18n)()
        }
    }
}

/**
 * A search field whose text and selection belong to the caller: each edit goes out through
 * onValueChange and comes back as value. It can also be focused by window activation, by the
 * search shortcut and by a window-wide key handler. All of these are set up once and read the
 * newest value through currentValue.
 */
@Composable
internal fun SearchInput(value: TextFieldValue, placeholder: String, onValueChange: (TextFieldValue) -> Unit) {
    val i18n = LocalI18n.current
    val focusManager = LocalFocusManager.current
    val navigator = LocalNavigator.current
    val statisticsManager = LocalStatisticsManager.current
    // Callbacks that are built once read this delegate, so they see the latest value rather than
    // the one from the first composition.
    val currentValue by rememberUpdatedState(value)
    // Kept as a state object as well as a delegate, so the window key handler receives the state
    // itself and reads the live focus.
    val isFocusedState = remember { mutableStateOf(false) }
    var isFocused by isFocusedState
    val requester = remember { FocusRequester() }
    // Set on the first edit that turns empty text into non-empty text. It is never cleared here,
    // so the search event is logged once while the field stays in composition.
    var searchInitiated by remember { mutableStateOf(false) }
    // Gives up focus by moving to the previous focusable, or out of the focus group when there is
    // none.
    val blur: () -> Unit = {
        if (!focusManager.moveFocus(FocusDirection.Previous)) {
            focusManager.moveFocus(FocusDirection.Out)
        }
    }
    // Selects all existing text so typing replaces it; for example, "abc" with the caret at 3
    // (selection length 0) gets selection 0..3. Focus is requested only when the field is not
    // focused and there is text or forceFocus is true, so window activation (false) leaves an
    // empty field unfocused.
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
        // The listener is created once inside remember and added to the window by the effect
        // below.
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
    // Binds the search hotkey while this is composed; the action receives activate so it can focus
    // the field.
    DisposableShortcutSubscription(Unit) {
        addShortcut(search, action = SearchActivationAction(statisticsManager, navigator, activate))
    }

    val window = LocalApplicationWindow.current
    // Runs once per entry into composition; the returned disposable gets the window and the
    // listener holder.
    DisposableEffect(Unit) {
        // Registers a window-level handler for Unknown key events, giving it the value callback,
        // the focus requester and the focus state.
        window.defaultKeyAction[KeyEventType.Unknown] = SearchKeyHandler(onValueChange, requester, isFocusedState)
        window.window?.addWindowListener(windowListener.value)
        SearchInputDisposable(window, windowListener)
    }

    val colors = TextFieldDefaults.textFieldColors()
    val textColor = colors.textColor(enabled = true)
    val placeholderColor = colors.placeholderColor(enabled = true)
    // A fixed grey used for the underline, the search icon tint and the clear button.
    val indicatorColor = Color(0xffbdc1c4)
    val body2 = MaterialTheme.typography.body2
    // Remembered per color so the draw lambda is not rebuilt on each recomposition.
    val drawUnderline = remember(indicatorColor) {
        {
            drawScope: DrawScope ->
            val strokeWidth = 1.dp.value * drawScope.density
            // The line sits three stroke widths below the row's bottom edge, for example at height
            // + 6 px at density 2.
            val y = drawScope.size.height + strokeWidth * 3
            drawScope.drawLine(
                color = indicatorColor,
                start = Offset(0f, y),
                end = Offset(drawScope.size.width, y),
                strokeWidth = strokeWidth
            )
        }
    }
    // Fixed width of 128 dp, with the underline drawn behind the whole row.
    Row(
        modifier = Modifier.width(128.dp).drawBehind(drawUnderline),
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
        // The text field takes the width left between the search icon and the clear button.
        Row(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
            BasicTextField(
                value = value,
                onValueChange =
                    {
                        if (value.text.isEmpty()) {
                            // value is still the text from before the edit, so the event fires
                            // only on the first keystroke into an empty field. It is tagged Tools
                            // when that is the current main tab and Projects otherwise.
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
                                    // Acts only on the AWT key-press event, yet returns true for
                                    // every Escape event. Releases are therefore consumed too, and
                                    // without an AWT event nothing happens but the key is still
                                    // consumed.
                                    Key.Escape -> {
                                        if (keyEvent.awtEventOrNull?.id == java.awt.event.KeyEvent.KEY_PRESSED) {
                                            blur()
                                            // Clears both text and selection after focus has left.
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
                        // The placeholder is composed under the inner field only while the text is
                        // empty.
                        Text(placeholder, color = placeholderColor.value, style = body2)
                    }
                    // inner text field
                    innerTextField()
                },
            )
        }
        Spacer(Modifier.width(0.5.unit))
        // A fixed-size slot keeps the layout still while the clear button fades in and out with
        // the text's presence.
        Box(modifier = Modifier.size(2.unit), contentAlignment = Alignment.Center) {
            FadeInOut(value.text.isNotEmpty()) {
                TooltipArea(tooltip = { TooltipContent(i18n) }) {
                    // The content returned by SearchInputIconButtonContent is invoked here with
                    // the value callback and the shared grey.
                    SearchInputIconButtonContent(onValueChange, 0, indicatorColor)()
                }
            }
        }
    }
}

private var screenCache: Array<Screen?>? = null

// Menu entry: the text takes the free width of the row, the hotkey follows as secondary text,
// both aligned on their baseline.
@Composable
fun RowScope.MenuItemWithHotkey(
    text: String,
    hotkey: Hotkey,
) {
    // weight(1f) lets the label take all free width, which pushes the hotkey to the row's end.
    Text(
        text = text,
        modifier = Modifier.alignByBaseline().weight(1f)
    )
    // A two-unit gap between the label and the hotkey.
    Spacer(Modifier.width(getUnit(2)))
    SecondaryText(hotkey.toString(), modifier = Modifier.alignByBaseline())
}

/**
 * Shows a warning icon that opens a help popup. expandedState is shared by the icon's click
 * handler, the popup's dismiss callback and the login link's handler.
 */
@Composable
internal fun AuthenticationWarning() {
    val accountManager: AccountManager = LocalAccountManager.current
    val jba = accountManager.jba
    // Starts collapsed; the dismiss callback sets it back to false.
    val expandedState = remember { mutableStateOf(false) }

    ContextHelp(
        expandedState.value,
        { expandedState.value = false },
        {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // Entry 9 is the first line; the row below shows entry 10, then entry 3 as a link,
                // then entry 0.
                Text(AuthenticationWarningTexts.values[9])
                Row(
                    modifier = Modifier.padding(top = getUnit(0.5)),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically) {
                    Text(AuthenticationWarningTexts.values[10])

                    Link(
                        AuthenticationWarningTexts.values[3],
                        onClick = AuthenticationWarningLoginClick(jba, expandedState),
                        external = true,
                        style = MaterialTheme.typography.body2
                    )
                    Text(AuthenticationWarningTexts.values[0])

                }

            }
        }
    ) {
        // A 2.25-unit icon in a 3-unit button, tinted with the current warning color, described by
        // entry 1 of the icon table and handled by AuthenticationWarningExpand.
        IconButton(
            Icon.Warning,
            getUnit(2.25),
            getUnit(3),
            AuthenticationWarningIconTexts.values[1],
            AuthenticationWarningExpand(expandedState),
            tint = WARNING_TEXT_COLOR.current()
        )
    }

}

// Encoded texts of the warning's content; two blocks, decoded with keys 13 and 96
private object AuthenticationWarningTexts {
    val values: Array<String>

    init {
        // Twelve slots; count keeps running across both blocks.
        val table = arrayOfNulls<String>(12)
        var count = 0
        var data = ""
        var length = "".length
        // Each block starts with a 7-char first entry; later lengths come from the length chars
        // between entries.
        var chunkLength = 7
        var index = -1
        var key = 13
        var lastBlock = false
        table.fill("")
        // The loop runs while the current block has data, and this is checked again after
        // switching to the second block.
        while (length > 0) {
            index++
            table[count++] = decode(key, toChars(data.substring(index, index + chunkLength)))
            index += chunkLength
            // If more entries remain in this block, read the next length and go on with the same
            // key.
            if (index < length) {
                chunkLength = data[index].code
                continue
            }
            // Stops after the second block; otherwise loads that block with key 96 and a fresh
            // 7-char first length.
            if (lastBlock) {
                break
            }
            data = ""
            length = "".length
            chunkLength = 7
            index = -1
            key = 96
            lastBlock = true
        }
        // The cast relies on fill having left no null slot.
        @Suppress("UNCHECKED_CAST")
        values = table as Array<String>
    }

    private fun toChars(s: String): CharArray {
        val chars = s.toCharArray()
        if (chars.size == 1) {
            // A one-char entry gets an extra xor before decoding.
            chars[0] = (chars[0].code xor 0x78).toChar()
        }
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            // A 7-step mask, so char 7 reuses the mask of char 0; each char is xor-ed with key xor
            // mask.
            val mask = when (i % 7) {
                0 -> 103
                1 -> 13
                2 -> 123
                3 -> 42
                4 -> 127
                5 -> 28
                else -> 120
            }
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        // Interned so that equal texts share one instance.
        return String(chars).intern()
    }
}

// Encoded texts of the warning icon, decoded with key 95
private object AuthenticationWarningIconTexts {
    val values: Array<String>

    init {
        // Two slots filled from one block; every entry uses key 95, and the first entry is 37
        // chars long.
        val table = arrayOfNulls<String>(2)
        var count = 0
        val data = ""
        val length = "".length
        var chunkLength = 37
        var index = -1
        table.fill("")
        while (length > 0) {
            index++
            table[count++] = decode(95, toChars(data.substring(index, index + chunkLength)))
            index += chunkLength
            // Stops when no length char follows the entry.
            if (index >= length) {
                break
            }
            chunkLength = data[index].code
        }
        @Suppress("UNCHECKED_CAST")
        values = table as Array<String>
    }

    private fun toChars(s: String): CharArray {
        val chars = s.toCharArray()
        if (chars.size == 1) {
            // A one-char entry gets an extra xor with this object's own mask before decoding.
            chars[0] = (chars[0].code xor 0x3d).toChar()
        }
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            // A 7-step mask, so char 8 uses the mask of char 1.
            val mask = when (i % 7) {
                0 -> 121
                1 -> 91
                2 -> 59
                3 -> 24
                4 -> 85
                5 -> 62
                else -> 61
            }
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
