package components

import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalThemeManager
import compose.components.decorations.SecondaryText
import compose.components.decorations.hoverable
import compose.components.decorations.mouseClickable
import compose.jewel.HotkeyEffect
import compose.jewel.HotkeyTooltip
import compose.jewel.TextTooltip
import compose.navigation.projectAddToFavorites
import compose.navigation.projectHide
import jewel.IconButton
import jewel.ImageFromDataUrl
import jewel.icons.Icon
import jewel.icons.icon.Favorite
import jewel.icons.icon.FavoriteOutlined
import jewel.unit
import kotlinx.coroutines.flow.update
import navigation.Screen
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.DisposableShortcutSubscription
import unnamed.HOVER_BACKGROUND
import unnamed.breakable

// Draws one project row with its icon, name, path, favorite button and menu.
@Composable
fun Project(
    entry: ApplicationManagerModelProjectEntry,
    current: Boolean,
    opening: Boolean,
    onClick: () -> Unit,
    highlightedText: String? = "",
    isClonedFromSpace: Boolean
) {
    val manager = LocalSettingsManager.current
    val i18n = LocalI18n.current
    val isHovered = remember { mutableStateOf(false) }
    if (current) {
        DisposableShortcutSubscription(Unit) {
            addShortcut(projectHide, action = MarkProjectHiddenAction(manager, entry))
        }
    }
    Row(
        modifier = Modifier
            .mouseClickable(onClick)
            .let {
                if (current) {
                    it.background(HOVER_BACKGROUND.current())
                } else {
                    it.hoverable(isHovered)
                }
            }
            .pointerHoverIcon(PointerIcon.Hand)
            .fillMaxWidth()
            .padding(
                start = APP_HORIZONTAL_PADDING, top = 7.dp,
                bottom =
                    1.5.unit
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        val darkTheme = LocalThemeManager.current.isDarkTheme()
        val icon = when {
            darkTheme.not() && entry.project.lightIconUrl.isNotEmpty() -> {
                entry.project.lightIconUrl
            }

            darkTheme && entry.project.darkIconUrl.isNotEmpty() -> {
                entry.project.darkIconUrl
            }

            entry.project.lightIconUrl.isNotEmpty() -> {
                entry.project.lightIconUrl
            }

            entry.project.darkIconUrl.isNotEmpty() -> {
                entry.project.darkIconUrl
            }

            else -> {
                (entry.openItems.firstOrNull {
                    it.key == entry.defaultOpenItemKey
                } ?: entry.openItems.firstOrNull())?.iconUrl
            }
        }
        ImageFromDataUrl(
            icon,
            projectsStrings[26]!!,
            Modifier
                .padding(top = 6.dp)
                .size(4.unit)
        )

        Column(
            modifier = Modifier
                .weight(1f)
                .padding(
                    start = 1.unit, end = APP_HORIZONTAL_PADDING
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top
            ) {
                Row(
                    modifier = Modifier
                        .padding(vertical = 0.55.unit)
                        .weight(1f),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        entry.project.name,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.subtitle2
                    )
                    if (isClonedFromSpace) {
                        Spacer(Modifier.width(1.unit))
                        SpaceIcon()
                    }
                }
                Row(
                    modifier = Modifier, verticalAlignment = Alignment.Top
                ) {
                    if (isHovered.value || current) {
                        val onAddToFavoritesClick = {
                            manager.settings.update {
                                it.markProjectFavorite(entry.project.fullPath, !entry.project.favorite)
                            }
                        }

                        val addToFavoritesTooltip = if (entry.project.favorite) {
                            i18n.tr(projectsStrings[30]!!)
                        } else {
                            i18n.tr(projectsStrings[33]!!)
                        }

                        if (current) {
                            HotkeyEffect(
                                projectAddToFavorites,
                                onAddToFavoritesClick
                            )
                        }

                        TooltipArea(
                            tooltip = {
                                if (current) HotkeyTooltip(
                                    addToFavoritesTooltip,
                                    projectAddToFavorites
                                )
                                else TextTooltip(addToFavoritesTooltip)
                            }
                        ) {
                            IconButton(
                                if (entry.project.favorite) Icon.Favorite else {
                                    Icon.FavoriteOutlined
                                },
                                2.unit,
                                3.unit,
                                addToFavoritesTooltip,
                                onAddToFavoritesClick
                            )
                        }
                    }
                    Spacer(Modifier.width(0.25.unit))
                    ProjectMenu(entry)
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top
            ) {
                val path by remember { mutableStateOf(entry.project.displayPath.breakable()) }
                val fullPath = if (opening) i18n.tr(projectsStrings[35]!!) else path
                SecondaryText(
                    fullPath
                )
            }
        }
    }
}
