/*
 * Builds the account section of the settings screen and the enterprise and Space account cards.
 * AccountCard reads the jba account list, primary account and auth state as Compose state and
 * shows exactly one of three fading panes: signing in, no account, or the active account. A saved
 * troubleshooting flag flips the accordion so the troubleshooting card replaces them, and that
 * card clears the flag through the close callback it is given. Visible text comes from string
 * tables that unpackStrings rebuilds with unscramble, one table unpacked when the file loads and
 * the others lazily on first use.
 */
package compose.views.settings.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.buildAnnotatedString
import com.jetbrains.toolbox.accounts.AuthState
import com.jetbrains.toolbox.accounts.SpaceAccount
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalEnterpriseConfigManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.enterprise.ToolboxEnterpriseAccount
import compose.components.Avatar
import compose.components.Link
import compose.components.Loader
import compose.components.decorations.FadeInOut
import compose.components.decorations.SecondaryText
import compose.components.form.DefaultFieldPaddings
import compose.components.form.DescriptionEntry
import compose.components.form.Field
import compose.components.form.LabelEntry
import compose.components.layout.AccordionSwitch
import compose.components.layout.CARD_ICON_SIZE
import compose.components.layout.Card
import jewel.Button
import jewel.ImageFromDataUrl
import jewel.Input
import jewel.unit
import compose.components.LinkButton
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.LINK_HOVER_COLOR
import unnamed.enterprise
import unnamed.jba

// A run of length-prefixed scrambled strings; the first piece's length is kept apart
private class PackedRun(val data: String, val firstLength: Char, val seed: Int)

// Splits the runs into their pieces, in order, and unscrambles each one
private fun unpackStrings(size: Int, mask: Int, key: IntArray, vararg runs: PackedRun): Array<String> {
    /**
     * Slots are filled in order across all runs by the shared count, so size must cover the total
     * number of pieces or the write throws an index error.
     */
    val strings = arrayOfNulls<String>(size)
    var count = 0
    for (run in runs) {
        // Each piece after the first is preceded by one char whose code is its length. For
        // example, with firstLength code 3 and data of seven chars, the first piece is data[0..3),
        // data[3] gives the next length, say 3, and the second piece is data[4..7).
        var length = run.firstLength.code
        var start = 0
        strings.fill("")
        // A run with empty data adds no pieces.
        while (run.data.isNotEmpty()) {
            strings[count++] = unscramble(run.data.substring(start, start + length), run.seed, mask, key)
            start += length
            // Stops once the cursor reaches the end, so no length char is read past the data.
            if (start >= run.data.length) break
            length = run.data[start].code
            start++
        }
    }
    @Suppress("UNCHECKED_CAST")
    return strings as Array<String>
}

/**
 * Reverses the per-char XOR. Char i is XORed with seed XOR key[i % 7], so only the first seven key
 * entries are used; index 8 uses key[1].
 */
private fun unscramble(text: String, seed: Int, mask: Int, key: IntArray): String {
    val chars = text.toCharArray()
    // A one-char piece gets an extra XOR with mask before the keyed XOR is applied.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor mask).toChar()
    }
    for (index in chars.indices) {
        chars[index] = (chars[index].code xor (seed xor key[index % 7])).toChar()
    }
    // Interning makes equal results share one String instance.
    return String(chars).intern()
}

/**
 * Unpacked eagerly when the file's class loads, unlike the lazy tables below. The code reads
 * indices 1, 5, 6 and 12, all within the 16 slots.
 */
private val accountCardStrings = unpackStrings(
    16, 0x24, intArrayOf(33, 32, 33, 43, 73, 112, 36),
    PackedRun("", '!', 33),
    PackedRun("", '\u000e', 23),
)

/**
 * Lazy, so this table is unpacked the first time a card reads it and then reused.
 */
private val anonymousInputStrings by lazy {
    unpackStrings(
        8, 0x31, intArrayOf(100, 13, 9, 65, 97, 22, 49),
        PackedRun("", 'J', 16),
        PackedRun("", '\u001c', 95),
    )
}

private val authenticatingInputStrings by lazy {
    unpackStrings(
        8, 0x6b, intArrayOf(35, 5, 98, 124, 49, 1, 107),
        PackedRun("", '8', 76),
        PackedRun("", '\u001c', 75),
    )
}

private val troubleshootInputStrings by lazy {
    unpackStrings(2, 0x49, intArrayOf(90, 83, 98, 39, 38, 5, 73), PackedRun("", '\u0013', 84))
}

private val enterpriseDetailsStrings by lazy {
    unpackStrings(
        9, 0x1b, intArrayOf(51, 100, 29, 14, 84, 51, 27),
        PackedRun("", '\u000c', 98),
        PackedRun("", '\u001b', 116),
    )
}

private val enterpriseActionStrings by lazy {
    unpackStrings(2, 0x63, intArrayOf(105, 15, 15, 24, 97, 24, 99), PackedRun("", '\u0010', 108))
}

private val spaceActionStrings by lazy {
    unpackStrings(3, 0x78, intArrayOf(51, 92, 105, 11, 38, 43, 120), PackedRun("", '\u0012', 53))
}

/**
 * Shown when no primary account exists and no browser sign-in is in progress. Its padding drops
 * the default top and bottom padding and keeps the start and end values for the current layout
 * direction.
 */
@Composable
internal fun AnonymousCard() {
    val jba = LocalAccountManager.current.jba
    val statisticsManager = LocalStatisticsManager.current
    val layoutDirection = LocalLayoutDirection.current
    val i18n = LocalI18n.current

    Field(
        paddings = PaddingValues(
            start = DefaultFieldPaddings.calculateStartPadding(layoutDirection),
            top = 0.unit,
            end = DefaultFieldPaddings.calculateEndPadding(layoutDirection),
            bottom = 0.unit,
        ),
        description = { DescriptionEntry { Text(i18n.tr("No Account")) } },
        input = {
            Row(modifier = Modifier.heightIn(min = 3.unit), verticalAlignment = Alignment.CenterVertically) {
                // The table entry is passed through i18n.tr, so the displayed text is its
                // translation.
                Text(i18n.tr(anonymousInputStrings[1]))
            }
            with(AnonymousCardLinks(i18n, jba, statisticsManager)) { invoke() }
        },
    )
}

/**
 * Stacks a loader, the row built by AuthenticatingCardContent and a cancel link.
 * onTroubleshootRequest is passed to that row's content.
 */
@Composable
internal fun AuthenticatingCard(onTroubleshootRequest: () -> Unit) {
    val jba = LocalAccountManager.current.jba
    val layoutDirection = LocalLayoutDirection.current
    val i18n = LocalI18n.current
    val statisticsManager = LocalStatisticsManager.current

    Field(
        paddings = PaddingValues(
            start = DefaultFieldPaddings.calculateStartPadding(layoutDirection),
            top = 0.unit,
            end = DefaultFieldPaddings.calculateEndPadding(layoutDirection),
            bottom = 0.unit,
        ),
        description = { DescriptionEntry { Text(i18n.tr("Account")) } },
        input = {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Loader(i18n.tr(authenticatingInputStrings[1]), textStyle = LocalTextStyle.current)
                // AuthenticatingCardContent is a callable object applied to the Row scope.
                Row { AuthenticatingCardContent(i18n, statisticsManager, onTroubleshootRequest, jba).invoke(this) }
                // CancelLoginAction wraps jba and serves as the link's click handler.
                LinkButton(i18n.tr(authenticatingInputStrings[2]), CancelLoginAction(jba))
            }
        },
    )
}

/**
 * Tells whether the pointer is over text carrying the annotation tag stored at
 * accountCardStrings[6].
 */
internal fun copyButtonHovered(
    layoutResult: TextLayoutResult?,
    annotatedText: AnnotatedString,
    pointerPosition: Offset,
): Boolean {
    // Returns false before the text has been laid out, when no layout result exists yet.
    val result = layoutResult ?: return false

    // Converts the pointer position into the character offset nearest to it in the laid-out text.
    val characterIndex = result.getOffsetForPosition(pointerPosition)
    // A zero-width range at that offset yields the string annotations that cover the character.
    val stringAnnotations = annotatedText.getStringAnnotations(start = characterIndex, end = characterIndex)

    return stringAnnotations.any { it.tag == accountCardStrings[6] }
}

/**
 * Shown in place of the account panes while troubleshooting. The label holds annotated text, the
 * description holds a link, and the input is a field whose handler can end troubleshooting through
 * onTroubleshootEnd.
 */
@Composable
private fun TroubleshootingCard(onTroubleshootEnd: () -> Unit) {
    val jba = LocalAccountManager.current.jba
    val layoutDirection = LocalLayoutDirection.current
    val i18n = LocalI18n.current
    // rememberSaveable keeps the typed text across recreation, while the loader flag and layout
    // result below are plain remember and reset.
    val textState = rememberSaveable { mutableStateOf("") }
    val loaderState = remember { mutableStateOf(false) }
    // Stores the latest text layout so hover positions can be mapped to characters.
    val layoutResult = remember { mutableStateOf<TextLayoutResult?>(null) }

    val linkColor = MaterialTheme.colors.secondary
    val linkHoverColor = LINK_HOVER_COLOR.current()
    // Starts as the link color. Because the annotated text reads this state, changing it rebuilds
    // the text in the new color.
    val colorState = remember { mutableStateOf(linkColor) }
    // Pointer icon state handed to TroubleshootingCopyContent with the two colors.
    val cursorState = remember { mutableStateOf(PointerIcon.Default) }

    val troubleshootText = buildAnnotatedString {
        pushStyle(SpanStyle(color = colorState.value))
        // Tag and annotation value are the same table entry, and they mark only the first appended
        // phrase.
        pushStringAnnotation(tag = accountCardStrings[1], annotation = accountCardStrings[1])
        append(i18n.tr(accountCardStrings[12]))
        pop()
        // Two pops close the annotation and then the style, so the space and the second phrase are
        // plain text.
        pop()
        append(" ")
        append(i18n.tr(accountCardStrings[5]))
    }

    Field(
        paddings = PaddingValues(
            start = DefaultFieldPaddings.calculateStartPadding(layoutDirection),
            top = 0.unit,
            end = DefaultFieldPaddings.calculateEndPadding(layoutDirection),
            bottom = 0.unit,
        ),
        label = {
            LabelEntry {
                // TroubleshootingCopyContent receives the mutable states and both colors and is
                // applied to the label scope.
                TroubleshootingCopyContent(troubleshootText, layoutResult, colorState, linkHoverColor, cursorState, linkColor, jba)(this)
            }
        },
        description = {
            DescriptionEntry {
                TroubleshootLinkContent(i18n, onTroubleshootEnd, loaderState)(this)
            }
        },
        input = {
            val errorState = rememberSaveable { mutableStateOf(false) }
            Input(
                textState.value,
                Modifier.width(TextFieldDefaults.MinWidth),
                TroubleshootTextHandler(jba, loaderState, textState, onTroubleshootEnd, errorState),
                placeholder = i18n.tr(troubleshootInputStrings[0]),
                isError = errorState.value,
            )
            FadeInOut(visible = loaderState.value, content = ComposableSingletonsAccountCardKt.loader)
        },
    )
}

@Composable
fun AccountCard() {
    val jba = LocalAccountManager.current.jba
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    // accounts stays a State object and is passed on unread, while the primary account and auth
    // state are read here so that changes recompose the card.
    val accounts = jba.accounts.collectAsState()
    val activeAccount = jba.primaryAccount.collectAsState().value
    val authState = LocalAccountManager.current.jba.authState.collectAsState().value
    // Saved, so troubleshooting mode survives recreation.
    val troubleshootingState = rememberSaveable { mutableStateOf(false) }

    // expanded is false while troubleshooting, so collapsedContent, the troubleshooting card, is
    // shown then. Its end callback resets the flag through AccountCardTroubleshootingClose.
    AccordionSwitch(
        expanded = !troubleshootingState.value,
        collapsedContent = { TroubleshootingCard(onTroubleshootEnd = AccountCardTroubleshootingClose(troubleshootingState)::invoke) },
        expandedContent = {
            Box(modifier = Modifier.fillMaxWidth()) {
                // The three visibility conditions exclude each other, so only one pane is visible
                // at a time while each fades on its own.
                FadeInOut(visible = authState == AuthState.OPENED_BROWSER) {
                    AccountCardAuthenticatingContent(troubleshootingState)(this)
                }
                FadeInOut(visible = authState != AuthState.OPENED_BROWSER && activeAccount == null, content = ComposableSingletonsAccountCardKt.anonymousCard)
                // activeAccount is non-null here whenever this pane is visible.
                FadeInOut(visible = authState != AuthState.OPENED_BROWSER && activeAccount != null) {
                    with(ActiveAccountCardContent(activeAccount, i18n, jba, statisticsManager, accounts)) { invoke() }
                }
            }
        },
    )
}

/**
 * Returns early and draws nothing when the account manager has no enterprise provider or the
 * config manager has no solid config yet.
 */
@Composable
fun EnterpriseAccountCard(primary: ToolboxEnterpriseAccount) {
    val i18n = LocalI18n.current
    val accountManager = LocalAccountManager.current
    val enterpriseAccountProvider = accountManager.enterprise ?: return
    val enterpriseConfigManager = LocalEnterpriseConfigManager.current
    val config = enterpriseConfigManager.solidConfig.value ?: return
    // An empty full name falls back to the user id for both the title and the avatar.
    val fullName = primary.userInfo.fullName.ifEmpty { primary.userInfo.id }

    Card(
        fullName,
        {
            Column {
                // The email line and its bottom padding appear only when an email exists.
                primary.userInfo.email?.let { email ->
                    SecondaryText(email, Modifier.padding(bottom = 1.unit))
                }
                Row {
                    // The logo and its spacer are drawn only when a logo URL is configured, so the
                    // company link is otherwise flush at the start.
                    config.companyLogoUrl?.let { companyLogoUrl ->
                        ImageFromDataUrl(companyLogoUrl, enterpriseDetailsStrings[0], Modifier.height(2.unit))
                        Spacer(Modifier.width(1.unit))
                    }
                    // The company name links to the configured TBE server URL.
                    Link(config.companyName, url = config.tbeServerUrl, style = MaterialTheme.typography.body2)
                }
            }
        },
        Modifier.padding(horizontal = APP_HORIZONTAL_PADDING),
        { Avatar(fullName, seed = fullName, size = CARD_ICON_SIZE) },
        {
            // Admin-level configuration keeps the account in place
            if (!enterpriseConfigManager.hasAdminLevelConfig) {
                Button(i18n.tr(enterpriseActionStrings[1]), EnterpriseLogoutAction(enterpriseConfigManager, accountManager, enterpriseAccountProvider, primary))
            }
        },
    )
}

/**
 * Renders one Space account with its domain as subtitle and a button that runs onLogoutRequest
 * through SpaceLogoutAction.
 */
@Composable
fun SpaceAccountCard(activeAccount: SpaceAccount, onLogoutRequest: () -> Unit) {
    val i18n = LocalI18n.current
    val fullName = activeAccount.userInfo.fullName
    // The title falls back to the username when the full name is empty, but the avatar below still
    // gets the full name and is seeded by the instance URL.
    val displayName = fullName.ifEmpty { activeAccount.userInfo.username }

    Card(
        displayName,
        activeAccount.userInfo.domainName(),
        Modifier.padding(horizontal = APP_HORIZONTAL_PADDING),
        { Avatar(fullName, seed = activeAccount.userInfo.instanceUrl, size = CARD_ICON_SIZE) },
        { Button(i18n.tr(spaceActionStrings[2]), SpaceLogoutAction(onLogoutRequest)) },
    )
}
