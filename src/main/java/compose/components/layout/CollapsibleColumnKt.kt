package compose.components.layout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.ui.text.TextStyle
import compose.components.ColumnHeader
import jewel.unit
import kotlinx.coroutines.launch

/**
 * A column that can be collapsed or expanded.
 *
 * Shows a header with [title] as its text, then delegates to the overload of [CollapsibleColumn]
 * that takes a composable title.
 * @see [CollapsibleColumn]
 *
 * @param title The title string for the header.
 * @param onHeaderClick Called when the header is clicked, usually to switch between collapsed and expanded.
 * @param modifier The modifier for the overall composable [CollapsibleColumn]
 * @param headerPaddingValues The padding values for the collapsible column header
 * @param titleContentStyle The text style of the header's title
 * @param enabled Whether the header is enabled
 * @param expanded Whether the content is expanded or collapsed, see [collapsedContent], [expandedContent]
 * @param accordionSwitchModifier The modifier for the accordion inside this [CollapsibleColumn]
 * @param customContent The custom content shown in the header
 * @param collapsedContent The content when this [CollapsibleColumn] is collapsed
 * @param expandedContent The content of this [CollapsibleColumn] when it is expanded.
 */
@Composable
fun CollapsibleColumn(
    title: String,
    onHeaderClick: () -> Unit,
    modifier: Modifier = Modifier,
    headerPaddingValues: PaddingValues = PaddingValues(0.unit, 1.unit),
    titleContentStyle: TextStyle = MaterialTheme.typography.subtitle2,
    enabled: Boolean = true,
    expanded: Boolean = true,
    accordionSwitchModifier: Modifier = Modifier,
    customContent: (@Composable () -> Unit)? = null,
    collapsedContent: (@Composable ColumnScope.() -> Unit)? = null,
    expandedContent: @Composable (CollapsibleColumnScope.() -> Unit)
) {
    CollapsibleColumn(
        titleContent = { Text(title) },
        onHeaderClick = onHeaderClick,
        modifier = modifier,
        headerPaddingValues = headerPaddingValues,
        titleContentStyle = titleContentStyle,
        enabled = enabled,
        expanded = expanded,
        accordionSwitchModifier = accordionSwitchModifier,
        customContent = customContent,
        collapsedContent = collapsedContent,
        expandedContent = expandedContent
    )
}

/**
 * A column that can be collapsed or expanded.
 *
 * A header is shown above an accordion holding [collapsedContent] or [expandedContent].
 * Inside [collapsedContent] the [ColumnScope] is available; [expandedContent] gets a [CollapsibleColumnScope]
 * which can bring this column into view.
 *
 * @param titleContent The title content for the header.
 * @param onHeaderClick Called when the header is clicked, usually to switch between collapsed and expanded.
 * @param modifier The modifier for the overall composable [CollapsibleColumn]
 * @param headerPaddingValues The padding values for the collapsible column header
 * @param titleContentStyle The text style of the header's title
 * @param enabled Whether the header is enabled
 * @param expanded Whether the content is expanded or collapsed, see [collapsedContent], [expandedContent]
 * @param accordionSwitchModifier The modifier for the accordion inside this [CollapsibleColumn]
 * @param customContent The custom content shown in the header
 * @param collapsedContent The content when this [CollapsibleColumn] is collapsed
 * @param expandedContent The content of this [CollapsibleColumn] when it is expanded.
 */
@Composable
fun CollapsibleColumn(
    titleContent: @Composable () -> Unit,
    onHeaderClick: () -> Unit,
    modifier: Modifier = Modifier,
    headerPaddingValues: PaddingValues = PaddingValues(0.unit, 1.unit),
    titleContentStyle: TextStyle = MaterialTheme.typography.subtitle2,
    enabled: Boolean = true,
    expanded: Boolean = true,
    accordionSwitchModifier: Modifier = Modifier,
    customContent: (@Composable () -> Unit)? = null,
    collapsedContent: (@Composable ColumnScope.() -> Unit)? = null,
    expandedContent: @Composable (CollapsibleColumnScope.() -> Unit)
) {
    // ----------------- for accordion to work on ensure visible -----------------
    val relocator = remember { BringIntoViewRequester() }
    val coroutineScope = rememberCoroutineScope()
    val scope = remember {
        object : CollapsibleColumnScope {
            override fun ensureVisible(ensure: Boolean) {
                if (ensure) {
                    coroutineScope.launch {
                        relocator.bringIntoView()
                    }
                }
            }
        }
    }

    Column(
        modifier = modifier.bringIntoViewRequester(relocator),
        // container for the header column and main (collapsed/expanded content) column
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        ColumnHeader(
            titleContent = titleContent,
            titleStyle = titleContentStyle,
            clickable = enabled,
            expanded = expanded,
            paddingValues = headerPaddingValues,
            onClick = onHeaderClick,
            customContent = customContent
        )

        Column {
            AccordionSwitch(
                modifier = accordionSwitchModifier,
                expanded = expanded,
                onAnimationEnd = remember(scope) { { scope.ensureVisible(it) } },
                collapsedContent = if (collapsedContent == null) null else {
                    {
                        Column {
                            collapsedContent(this)
                        }
                    }
                }
            ) {
                Column {
                    expandedContent(scope)
                }
            }
        }
    }
}
