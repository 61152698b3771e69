/*
 * Renders a two-tab switcher: a header row with a left and a right tab, an animated underline
 * indicator and optional trailing content, above a content area where the two tab bodies slide
 * horizontally. TabSwitch reads the selected POSITIONS, builds the header through TabSwitchTabRow
 * and TabSwitchScrollableTabRow, and builds the body through TabSwitchContent. The component keeps
 * no selection state of its own. Clicks and the ChangeTab shortcut report the requested side, with
 * an EventGenerator source, through onSwitch, and the caller must pass the new value back as
 * selected.
 */
package compose.components

import androidx.compose.animation.animateColor
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.BoxWithTooltip
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.Text
import androidx.compose.material.contentColorFor
import androidx.compose.material.primarySurface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.platform.debugInspectorInfo
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import com.jetbrains.toolbox.analytics.EventGenerator

import components.layout.ScrollableColumn

import compose.components.decorations.FadeInOut
import compose.components.decorations.defaultTween
import compose.jewel.cursor
import compose.navigation.ChangeTab

import jewel.getUnit

import kotlin.math.roundToInt

import unnamed.APP_HORIZONTAL_PADDING
import unnamed.DisposableShortcutSubscription
import unnamed.ShortcutSubscriptionScope

private val CONTENT_VERTICAL_PADDING = getUnit(2.5)
private val TAB_HEIGHT = getUnit(5.5)
private val TAB_TOP_FILLER = getUnit(1)
private val SELECTED_FONT_WEIGHT = FontWeight.ExtraBold
private val REGULAR_FONT_WEIGHT = FontWeight.Normal

val DEFAULT_TAB_HEIGHT = getUnit(5.5)

/**
 * PaddingValues(horizontal, vertical) form, so tab bodies get zero side padding and
 * CONTENT_VERTICAL_PADDING above and below.
 */
val DefaultTabSwitchContentPadding = PaddingValues(getUnit(0), CONTENT_VERTICAL_PADDING)

@Composable
fun TabSwitch(
    left: TabSwitchItem,
    right: TabSwitchItem,
    onSwitch: (POSITIONS, EventGenerator) -> Unit,
    modifier: Modifier = Modifier,
    selected: POSITIONS = POSITIONS.LEFT,
    edgePadding: Dp = APP_HORIZONTAL_PADDING,
    tabDelimiter: Dp = APP_HORIZONTAL_PADDING,
    tabRowContent: (@Composable () -> Unit)? = null
) {
    val leftSelected = selected == POSITIONS.LEFT
    val rightSelected = selected == POSITIONS.RIGHT

    Column(modifier) {
        // The shortcut is registered only when the tab that is not selected is enabled, since a
        // toggle would otherwise land on a disabled tab. If selected is neither LEFT nor RIGHT, no
        // shortcut is registered.
        if (leftSelected && right.enabled || rightSelected && left.enabled) {
            // keyboard shortcut
            val onHotkeyEvent = remember(onSwitch, selected) {
                { it: ShortcutSubscriptionScope ->
                    it.addShortcut(ChangeTab) {
                        // Any value other than LEFT switches to LEFT, so the shortcut flips
                        // between the two sides.
                        onSwitch(
                            if (selected == POSITIONS.LEFT) POSITIONS.RIGHT else POSITIONS.LEFT,
                            EventGenerator.Keyboard
                        )
                    }
                }
            }

            // The subscription receives selected together with the handler.
            DisposableShortcutSubscription(selected, onHotkeyEvent)
        }

        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // With no trailing content the tabs take the whole width. Otherwise the width splits
            // 0.55 to 0.45 between the tabs and the trailing content.
            Row(
                modifier = Modifier.weight(if (tabRowContent == null) 1f else 0.55f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                TabSwitchTabRow(selected, edgePadding = edgePadding, tabDelimiter = tabDelimiter) {
                    TabButton(left, left.tooltip, leftSelected) { onSwitch(POSITIONS.LEFT, EventGenerator.Mouse) }
                    TabButton(right, right.tooltip, rightSelected) { onSwitch(POSITIONS.RIGHT, EventGenerator.Mouse) }
                }
            }

            if (tabRowContent != null) {
                // Uses the tab height and the same top filler as each tab, so trailing content
                // lines up vertically with the tab labels.
                Row(
                    modifier = Modifier
                        .height(TAB_HEIGHT)
                        .weight(0.45f)
                        .padding(top = TAB_TOP_FILLER, end = edgePadding),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    tabRowContent()
                }
            }
        }

        TabSwitchContent(selected, left, right)
    }
}

/**
 * Wraps the tab in a tooltip box only when a tooltip is given, then emits the badge as a separate
 * sibling after the tab.
 */
@Composable
private fun TabButton(
    item: TabSwitchItem,
    tooltip: (@Composable () -> Unit)? = null,
    selected: Boolean,
    onClick: () -> Unit
) {
    if (tooltip != null) {
        BoxWithTooltip(tooltip) {
            TabSwitchTab(
                item.title,
                selected,
                onClick,
                item.modifier,
                item.enabled,
                item.badge
            )
        }
    } else {
        TabSwitchTab(item.title, selected, onClick, item.modifier, item.enabled, item.badge)
    }

    // The badge is passed to TabSwitchTab and is also emitted here as its own Text. Each TabButton
    // can therefore add up to two children to the tab row's content.
    item.badge?.let { BadgeStub(it, selected) }
}

/**
 * A getter, so the array is indexed on every read instead of once.
 */
internal val BADGE_LAYOUT_ID get() = strings[32]

@Composable
private fun BadgeStub(badge: String, selected: Boolean) {
    // The layoutId tag lets the enclosing layout tell this measurable apart from the tabs. The
    // font weight follows the same selected/regular rule as the tab label.
    Text(
        text = badge,
        modifier = Modifier.layoutId(BADGE_LAYOUT_ID),
        fontWeight = if (selected) SELECTED_FONT_WEIGHT else REGULAR_FONT_WEIGHT,
        style = MaterialTheme.typography.body1
    )
}

@Composable
fun TabSwitchTabRow(
    selected: POSITIONS,
    modifier: Modifier = Modifier,
    edgePadding: Dp = APP_HORIZONTAL_PADDING,
    tabDelimiter: Dp = APP_HORIZONTAL_PADDING,
    tabs: @Composable () -> Unit
) {
    // Maps LEFT to index 0 and every other value to 1. The index selects both the indicator's
    // target tab position and the row's selected tab.
    val selectedTabIndex = if (selected == POSITIONS.LEFT) 0 else 1

    TabSwitchScrollableTabRow(
        selectedTabIndex = selectedTabIndex,
        modifier = modifier.height(DEFAULT_TAB_HEIGHT),
        backgroundColor = MaterialTheme.colors.surface,
        edgePadding = edgePadding,
        tabDelimiter = tabDelimiter,
        indicator = { tabPositions ->
            TabRowDefaults.Indicator(
                Modifier.tabSwitchTabIndicatorOffset(tabPositions[selectedTabIndex]),
                height = 3.dp,
                color = MaterialTheme.colors.primary
            )
        },
        tabs = tabs
    )
}

@Composable
fun TabSwitchTab(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    badge: String? = null
) {
    val fontWeight: FontWeight = if (selected) SELECTED_FONT_WEIGHT else REGULAR_FONT_WEIGHT
    // The transition is driven by the selected flag. The animated color comes from
    // LocalContentColor and is timed by TabSwitchTabColorSpec.
    val transition = updateTransition(selected)

    val styleColor by transition.animateColor(transitionSpec = { TabSwitchTabColorSpec(this) }, label = strings[12]) { b ->
        if (b) LocalContentColor.current else LocalContentColor.current
    }
    // The animated color is split in two: its RGB becomes LocalContentColor at full opacity, and
    // its alpha becomes LocalContentAlpha.
    CompositionLocalProvider(
        LocalContentColor provides styleColor.copy(1f),
        LocalContentAlpha provides styleColor.alpha
    ) {
        val interactionSource = remember { MutableInteractionSource() }
        Column(
            modifier = modifier
                .height(DEFAULT_TAB_HEIGHT)
                .cursor(PointerIcon.Hand, !selected && enabled)
                .selectable(
                    selected = selected,
                    interactionSource = interactionSource,
                    indication = null,
                    enabled = enabled,
                    role = Role.Tab,
                    onClick = onClick
                )
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Spacer(Modifier.height(TAB_TOP_FILLER))

            // This inner provider replaces the alpha set above for the label: high when enabled,
            // disabled otherwise.
            val alpha = if (enabled) ContentAlpha.high else ContentAlpha.disabled
            CompositionLocalProvider(LocalContentAlpha provides alpha) {
                // TabSwitchTabRowContent returns a composable, which is invoked right away inside
                // this alpha scope.
                TabSwitchTabRowContent(text, fontWeight, 0, badge)()
            }
        }
    }
}

@Composable
fun TabSwitchContent(
    selected: POSITIONS,
    left: TabSwitchItem, right: TabSwitchItem, modifier: Modifier = Modifier
) {
    // BoxWithConstraints supplies the container width in pixels that the slide distance is
    // computed from.
    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        val targetOffset = if (selected == POSITIONS.LEFT) 0f else 1f
        // The offset animates between 0 (left shown) and 1 (right shown). The left body sits at
        // -offset·width and the right body at width − offset·width. For example, with width 800
        // and offset 0.5 the left body is at −400 and the right at 400. At offset 1 they are at
        // −800 and 0.
        val offset by animateFloatAsState(targetOffset, defaultTween())
        val containerWidth = constraints.maxWidth
        val xOffset = offset * containerWidth

        // Left tab content
        FadeInOut(selected == POSITIONS.LEFT) {
            TabSwitchContentPart(Modifier.offset { IntOffset(-xOffset.roundToInt(), 0) }, left)
        }

        // Right tab content
        FadeInOut(selected == POSITIONS.RIGHT) {
            TabSwitchContentPart(Modifier.offset { IntOffset((containerWidth - xOffset).roundToInt(), 0) }, right)
        }
    }

}

@Composable
private fun TabSwitchContentPart(modifier: Modifier = Modifier, tabItem: TabSwitchItem) {
    Box(modifier, contentAlignment = Alignment.TopStart) {
        // Scrollable items get a ScrollableColumn that takes the content padding. Others get a
        // plain full-size column with the padding applied as a modifier.
        if (tabItem.scrollable) {
            ScrollableColumn(Modifier.fillMaxSize(), tabItem.contentPadding) {
                tabItem.content()
            }
        } else {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(tabItem.contentPadding),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top,
                content = { tabItem.content() })
        }
    }
}

// Measures the content without any incoming size constraints.
internal fun Modifier.withoutSizeConstraints() = layout { measurable, _ ->
    val placeable = measurable.measure(Constraints())

    // Reports the child's unconstrained size as this node's size. Placement is handed to
    // WithoutSizeConstraintsPlacement, applied to the placement scope.
    layout(placeable.width, placeable.height) {
        WithoutSizeConstraintsPlacement(placeable)(this)
    }
}

/**
 * Hosts the header tabs in a horizontally scrollable, clipped strip. Measuring and placing the
 * tabs, the delimiters, the edge padding and the indicator are handled by the measure policy from
 * TabSwitchScrollableTabRowContent.
 */
@Composable
private fun TabSwitchScrollableTabRow(
    selectedTabIndex: Int,
    modifier: Modifier = Modifier,
    backgroundColor: Color = MaterialTheme.colors.primarySurface,
    contentColor: Color = contentColorFor(backgroundColor),
    edgePadding: Dp = APP_HORIZONTAL_PADDING,
    tabDelimiter: Dp = APP_HORIZONTAL_PADDING,
    indicator: @Composable (tabPositions: List<TabSwitchTabPosition>) -> Unit = { tabPositions ->
        TabRowDefaults.Indicator(Modifier.tabSwitchTabIndicatorOffset(tabPositions[selectedTabIndex]))
    },
    tabs: @Composable () -> Unit
) {
    Surface(modifier = modifier.selectableGroup(), color = backgroundColor, contentColor = contentColor) {
        val scrollState = rememberScrollState()
        val coroutineScope = rememberCoroutineScope()
        // Keyed on the scroll state and the coroutine scope, so the tab scroll data is recreated
        // only if either of them changes.
        val scrollableTabData = remember(scrollState, coroutineScope) {
            TabSwitchScrollableTabData(scrollState, coroutineScope)
        }

        SubcomposeLayout(
            Modifier.fillMaxWidth().wrapContentSize(Alignment.CenterStart).horizontalScroll(scrollState).clipToBounds(),
            TabSwitchScrollableTabRowContent(edgePadding, tabDelimiter, tabs, scrollableTabData, selectedTabIndex, indicator)
        )
    }
}

/**
 * A composed modifier, so each use keeps its own animation state. Left offset and width both
 * animate with defaultTween toward the target tab's values. The indicator is then stretched to
 * full width, pinned bottom-start, shifted by the offset and sized to the animated width.
 */
private fun Modifier.tabSwitchTabIndicatorOffset(currentTabPosition: TabSwitchTabPosition) = composed(
    inspectorInfo = debugInspectorInfo {
        value = currentTabPosition
    }
) {
    val indicatorOffset by animateDpAsState(
        targetValue = currentTabPosition.left, animationSpec = defaultTween()
    )
    val currentTabWidth by animateDpAsState(
        targetValue = currentTabPosition.width, animationSpec = defaultTween()
    )
    fillMaxWidth().wrapContentSize(Alignment.BottomStart).offset(x = indicatorOffset).width(currentTabWidth)
}

/**
 * Looked up by position. This file reads only index 12, the color animation label, and index 32,
 * the final entry and the badge layout id, so reordering the entries changes both.
 */
private val strings = arrayOf(
    "##,\tbM8i\u0006Z(j\u0019RM1", 
    "ROsxUUs|RP_", 
    "UXy},1=\u0013$<\u0003n5S{6IX\\:\u0003u#[\u001d=\u0004\"e\u000b?Q", 
    "00-PUZ_AZFM",
    "@ZnKM?\u0007m8_",
    "UQen]LPk}",
    "{\ue41alQ\u0014Bge0x7,8\u0014\\tl#",
    "\u0005+9",
    "h*\u0007\$\u0012I!=\$9\u001ar\u0006\$j;",
    "RD.[",
    "!\tb%L>\u000cBr\u000367@\u001b*/'",
    "LSUPV]]P9[RZ\u0017_UU}MYRZjQS",
    "q?(gV",
    "yi\\rw2\u0004+1",
    "\u0017%\u001d(1",
    "#\u0004*>?!2\u0014;%\u001ezo\u0004Je5I",
    "AMREVo_x",
    "Ms2B",
    "pxw&{",
    "\u001b$\u0006#,ygiL",
    "~aa",
    "#\b*h\u0004?1\u00187(\u0003 [",
    "S@R@KBBEa~]J^Mva",
    "+8\"j#\\A\u0002$/,98\u000eQ;",
    "]Sa]",
    "0\u0000#\u001cO\u001d5",
    "J3Aqi!]sv",
    "IR-4M3",
    "lP\u000ecLm02",
    "S\\A@",
    "8$?\u0003+^f\u0007#?",
    "her",
    "!#.g\u0005\\S,'^h:8Tp"
)
