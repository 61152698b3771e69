/*
 * Lays out one settings row with a link button, a human-readable download-cache size and a
 * context-help popup. The class holds its dependencies and is called like a composable through
 * invoke. The size is read from observed state on each recomposition, so a new byte count redraws
 * the row. The button's click handler is built by ToolsSectionClearCacheClick from the disk-usage
 * object and the shared removing flag.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.ApplicationDiskUsage
import com.jetbrains.toolbox.humanFileSize
import com.jetbrains.toolbox.datamodel.DiskUsage

import compose.components.LinkButton
import compose.components.decorations.SecondaryText
import compose.components.form.ContextHelp

import jewel.unit

import org.xnap.commons.i18n.I18n

internal class ToolsSectionContent(
  private val i18n: I18n,
  private val diskUsage: State<DiskUsage>,
  private val diskSize: ApplicationDiskUsage,
  private val removingState: MutableState<Boolean>,
) {

  @Composable
  operator fun invoke(scope: AnimatedVisibilityScope) {
    // Children run left to right and are centred vertically so the text lines up with the button.
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {

      LinkButton(
        text = i18n.tr(strings[1]),
        onClick = ToolsSectionClearCacheClick(
          diskSize = diskSize,
          removingState = removingState,
        ))

      Spacer(Modifier.width(0.75.unit))

      // Reading diskUsage.value here subscribes this composable to that state.
      SecondaryText(diskUsage.value.downloadCacheBytes.humanFileSize(1))

      Spacer(Modifier.width(1.unit))

      // The help key is passed untranslated, unlike the button label; the popup content builds
      // ToolsSectionText from i18n and invokes it.
      ContextHelp(strings[3]) {
        ToolsSectionText(i18n)()
      }
    }
  }

  companion object {
    /**
     * Entries are indexed by position, and only entries 1 and 3 are read here.
     */
    private val strings = arrayOf(
      "  *}O%wX",
      "{<\\r.\$g}",
      "9kIZ'L&=",
      "JSW3FLE\\'",
    )
  }
}
