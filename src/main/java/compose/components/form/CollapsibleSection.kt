package compose.components.form

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.jetbrains.toolbox.analytics.EventGenerator
import compose.components.layout.CollapsibleColumn
import compose.components.layout.CollapsibleColumnScope
import jewel.getUnit

val DefaultCollapsibleSectionPaddings: PaddingValues =
    PaddingValues(top = getUnit(1), bottom = getUnit(2))

/**
 * A collapsible section with custom content.
 *
 * @param title The title of the section.
 * @param expanded Is the section initially expanded? (default: `false`)
 * @param contentPadding The padding around the content of the section (default: [DefaultCollapsibleSectionPaddings]).
 * @param accordionSwitchModifier The modifier passed on to [CollapsibleColumn].
 * @param onExpand The callback to be invoked when the section is expanded.
 * @param content The content of the section.
 */
@Composable
fun CollapsibleSection(
    title: String,
    expanded: Boolean = false,
    contentPadding: PaddingValues = DefaultCollapsibleSectionPaddings,
    accordionSwitchModifier: Modifier = Modifier,
    onExpand: (EventGenerator) -> Unit = {},
    content: @Composable CollapsibleColumnScope.() -> Unit,
) {
    val expandedState = rememberSaveable { mutableStateOf(expanded) }

    val onHeaderClick = remember(expandedState, onExpand) {
        {
            expandedState.value = !expandedState.value
            if (expandedState.value) {
                onExpand(EventGenerator.Mouse)
            }
        }
    }

    CollapsibleSection(
        title,
        expandedState.value,
        contentPadding,
        onHeaderClick,
        accordionSwitchModifier,
        content
    )
}

/**
 * A collapsible section with custom content which can be expanded or collapsed through [onHeaderClick].
 *
 * @param title The title of the section.
 * @param expanded Whether the section is expanded. (default: `false`)
 * @param contentPadding The padding around the content of the section (default: [DefaultCollapsibleSectionPaddings]).
 * @param onHeaderClick The callback to be invoked when the section header is clicked.
 * @param accordionSwitchModifier The modifier passed on to [CollapsibleColumn].
 * @param content The content of the section.
 */
@Composable
fun CollapsibleSection(
    title: String,
    expanded: Boolean = false,
    contentPadding: PaddingValues = DefaultCollapsibleSectionPaddings,
    onHeaderClick: () -> Unit,
    accordionSwitchModifier: Modifier = Modifier,
    content: @Composable CollapsibleColumnScope.() -> Unit,
) {
    val subtitle = MaterialTheme.typography.subtitle1
    val highEmphasisTypography = run {
        val subtitleHighemphasis = MaterialTheme.typography.subtitle1.copy(fontWeight = FontWeight.SemiBold)
        subtitleHighemphasis
    }

    CollapsibleColumn(
        title,
        onHeaderClick,
        Modifier.padding(top = getUnit(3)),
        PaddingValues(horizontal = getUnit(0), vertical = getUnit(0.25)),
        titleContentStyle = if (expanded) highEmphasisTypography else subtitle,
        expanded = expanded,
        accordionSwitchModifier = accordionSwitchModifier
    ) {
        Column(
            modifier = Modifier.padding(contentPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            this@CollapsibleColumn.content()
        }
    }
}
