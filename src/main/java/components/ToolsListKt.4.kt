package components

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import compose.components.NewLabel
import compose.components.decorations.defaultTween
import compose.components.decorations.hoverable
import compose.components.decorations.mouseClickable
import compose.jewel.cursor
import jewel.ImageFromDataUrl
import jewel.unit
import jewel.icons.Icon as JewelIcon
import jewel.icons.icon.Drag
import kotlin.math.roundToInt
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.HOVER_BACKGROUND
import unnamed.SECONDARY_TEXT_COLOR

private val stringTable = toolsListStrings

@Composable
fun Tool(
    name: String,
    iconUrl: String,
    modifier: Modifier = Modifier,
    nameDescriptor: String? = null,
    isNew: Boolean = false,
    selected: Boolean = false,
    draggable: Boolean = false,
    iconSize: Dp = DEFAULT_TOOL_ICON_SIZE,
    onClick: (() -> Unit)? = {},
    description: (@Composable () -> Unit)? = null,
    action: (@Composable RowScope.() -> Unit)? = null
) {
    val viewportSize = LocalViewportSize.current
    val viewportScrollState = LocalViewportScrollState.current
    val density = LocalDensity.current.density

    val hovered = remember { mutableStateOf(false) }
    val toolOffset by remember { mutableStateOf(0f) }
    /* Vertical position of the tool within its parent. */
    var positionInList by remember { mutableStateOf(0) }
    var height by remember { mutableStateOf(0) }

    val mod = modifier.mouseClickable(onClick ?: {}).cursor(PointerIcon.Hand).run {
        if (selected) {
            this.background(HOVER_BACKGROUND.current())
        } else {
            this.hoverable(hovered)
        }
    }.fillMaxWidth().padding(vertical = 1.unit)
        .animateContentSize(defaultTween()).offset(y = Dp(toolOffset / density))
        .onGloballyPositioned { coordinates ->
            positionInList = coordinates.positionInParent().y.roundToInt()
            height = (coordinates.size.height / density).toInt()
        }.testTag(name)

    Row(
        modifier = mod,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Row(
            modifier = Modifier.width(APP_HORIZONTAL_PADDING)
                .align(Alignment.CenterVertically),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            if (draggable && selected && !hovered.value) {
                Icon(
                    imageVector = JewelIcon.Drag,
                    contentDescription = stringTable[74],
                    modifier = Modifier.size(2.unit).pointerHoverIcon(PointerIcon.Hand),
                    tint = MaterialTheme.colors.onSurface
                )
            }
        }

        Row(
            modifier = Modifier.width(DEFAULT_TOOL_ICON_SIZE),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            ImageFromDataUrl(
                iconUrl,
                name + stringTable[52],
                Modifier.size(iconSize)
            )
        }

        Row(
            modifier = Modifier.padding(start = 1.unit),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().heightIn(min = 3.unit),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Row(
                        modifier = Modifier.weight(1f),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        val str = AnnotatedString.Builder(name).apply {
                            nameDescriptor?.let {
                                pushStyle(
                                    MaterialTheme.typography.body2.toSpanStyle().copy(
                                        color = SECONDARY_TEXT_COLOR.current(),
                                        fontWeight = FontWeight.Normal
                                    )
                                )
                                append(" $it")
                                pop()
                            }
                        }.toAnnotatedString()
                        Text(
                            str,
                            modifier = Modifier.padding(top = 3.5.dp, bottom = 3.5.dp),
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.subtitle1
                        )
                        if (isNew) {
                            Spacer(Modifier.width(1.unit))
                            NewLabel()
                        }
                    }
                    if (action != null) {
                        Row(
                            modifier = Modifier.padding(start = 0.5.unit),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top,
                            content = action
                        )
                    }
                }
                if (description != null) {
                    Column(
                        modifier = Modifier.padding(end = APP_HORIZONTAL_PADDING)
                            .heightIn(min = 3.unit),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Spacer(Modifier.height(5.dp))
                        description()
                    }
                }
            }
        }
    }

    // Scrolls the viewport so that a selected tool comes into view.
    LaunchedEffect(selected) {
        if (selected) {
            val midScreen = viewportSize.height / 2
            val offset =
                if (positionInList < midScreen) 0
                else positionInList - midScreen -
                        (height * 2.5).roundToInt()
            viewportScrollState.animateScrollTo(offset)
        }
    }
}
