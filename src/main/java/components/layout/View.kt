/*
 * Lays out a screen as a Column in which the body takes all height the header and footer leave
 * over, and a divider separates the footer. The body is a padded ScrollableColumn, or a plain
 * padded Box when scrolling is off. Shared padding values and DIVIDER_COLOR keep screens alike.
 * The small helpers give the top spacer and a standalone divider the same spacing.
 */
package components.layout

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import jewel.unit
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.APP_VERTICAL_PADDING
import unnamed.DIVIDER_COLOR

val defaultViewContentPaddings = PaddingValues(APP_HORIZONTAL_PADDING, APP_VERTICAL_PADDING)
/**
 * Built from the same constants as defaultViewContentPaddings but a separate value, so changing
 * one leaves the other alone.
 */
val defaultViewFooterPaddings = PaddingValues(APP_HORIZONTAL_PADDING, APP_VERTICAL_PADDING)
val viewDelimiterDefaultPadding = PaddingValues(vertical = 2.unit)

// A screen: its header, its body (scrolled unless told otherwise) and, when shown, its footer.
@Composable
fun View(
    modifier: Modifier = Modifier,
    header: @Composable () -> Unit = ComposableSingletonsViewKt.topSpacerHeader,
    footer: @Composable () -> Unit = ComposableSingletonsViewKt.emptyFooter,
    showFooter: Boolean = true,
    paddings: PaddingValues = defaultViewContentPaddings,
    scrollable: Boolean = true,
    content: @Composable () -> Unit,
) {
    Column(modifier) {
        header()
        if (scrollable) {
            // weight(1f) gives the body the height left after header and footer, so a long body
            // cannot push the footer off the bottom.
            ViewBody(paddings, Modifier.weight(1f), content)
        } else {
            // The non-scrolling path applies the same paddings to a weighted Box, so content keeps
            // its insets either way.
            Box(Modifier.weight(1f).padding(paddings)) { content() }
        }
        // The footer always uses defaultViewFooterPaddings; the paddings parameter only reaches
        // the body.
        if (showFooter) ViewFooter(Modifier.padding(defaultViewFooterPaddings), footer)
    }
}

@Composable
fun ViewBody(paddings: PaddingValues, modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    ScrollableColumn(modifier, paddings) { content() }
}

@Composable
fun ViewFooter(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // The divider sits outside the padded Box, so it spans the full width while only the footer
    // content is inset.
    Column {
        Divider(color = DIVIDER_COLOR.current())
        Box(modifier) { content() }
    }
}

@Composable
fun ViewHeader() = ViewTopSpacer()

@Composable
fun ViewTopSpacer(windowMode: Boolean = false) {
    // windowMode shrinks the gap to one unit instead of the full APP_VERTICAL_PADDING.
    Spacer(Modifier.height(if (windowMode) 1.unit else APP_VERTICAL_PADDING))
}

@Composable
fun ViewDelimiter(paddings: PaddingValues = viewDelimiterDefaultPadding) {
    Divider(Modifier.padding(paddings).fillMaxWidth(), color = DIVIDER_COLOR.current())
}
