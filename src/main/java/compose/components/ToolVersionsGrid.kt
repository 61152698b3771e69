/*
 * Renders a tool's available versions as rows. Each row shows the version and build, then either
 * the release date and an action or the install progress, then a menu. ToolVersionsGrid reads the
 * application manager state to find the local entry matching each build and passes it to GridItem.
 * It also collects the measured width of each distinct action label, so every row's action column
 * grows to the widest one. GridItem and GridMenu start installs in the application manager's
 * coroutine scope, and all labels are looked up by index in a string table built once when the
 * file loads.
 */
package compose.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.popup
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.i18n.trd

import compose.components.decorations.SecondaryText
import compose.components.decorations.hoverable
import compose.views.tools.components.InstallProgress

import jewel.Button
import jewel.DropdownItem
import jewel.Dropdown
import jewel.body3
import jewel.getUnit

import kotlinx.coroutines.launch

import navigation.LocalNavigator
import navigation.Screen

import unnamed.APP_HORIZONTAL_PADDING

/**
 * Joins two decoded tables that share the same keys and short key. If the joined result has no
 * entries, an array of thirty empty strings is used instead, so indexes up to 29 used below stay
 * in bounds.
 */
private val strings: Array<String> = (run {
  val keys = intArrayOf(123, 109, 36, 92, 49, 56, 85)
  decodeTable("", 10, 9, keys, 0x55) + decodeTable("", 25, 71, keys, 0x55)
}).let { if (it.isEmpty()) Array(30) { "" } else it }

private val gridMenuStrings: Array<String> =
  decodeTable("", 2, 50, intArrayOf(63, 87, 121, 2, 20, 31, 92), 0x5c)

/**
 * Sets the square size of the menu box in each row, and half of it is the ripple radius of the
 * menu anchor.
 */
internal val MENU_IMAGE_BOX_SIZE = getUnit(3)

// The first entry has the given length; every following entry is preceded by a char holding its length.
private fun decodeTable(blob: String, firstLength: Int, seed: Int, keys: IntArray, shortKey: Int): Array<String> {
  val result = mutableListOf<String>()
  var length = firstLength
  var start = 0
  // Any lengths read from the blob must fit inside it, or substring throws. The loop ends once the
  // read position reaches the end of the blob.
  while (blob.isNotEmpty()) {
    result.add(decodeString(blob.substring(start, start + length), seed, keys, shortKey))
    start += length
    if (start >= blob.length) {
      break
    }
    // For example, with firstLength 10, the first entry spans chars 0 to 9. The char at index 10
    // holds the next length L, so that entry spans 11 to 10 + L.
    length = blob[start].code
    start++
  }
  return result.toTypedArray()
}

private fun decodeString(text: String, seed: Int, keys: IntArray, shortKey: Int): String {
  val chars = text.toCharArray()
  // A one-char entry gets an extra XOR with the short key before the per-position XOR below.
  if (chars.size == 1) {
    chars[0] = (chars[0].code xor shortKey).toChar()
  }
  for (i in chars.indices) {
    // Each position is XORed with the seed combined with one of the keys, cycling through them, so
    // keys needs at least seven entries.
    chars[i] = (chars[i].code xor (seed xor keys[i % 7])).toChar()
  }
  // Interning makes equal decoded strings share one instance.
  return String(chars).intern()
}

@Composable
fun ToolVersionsGrid(tool: ApplicationManagerModelRemoteEntryModel, onItemInstall: (RemoteFeedItem, EventGenerator) -> Unit = { _, _ -> }) {
  val applicationManager = LocalApplicationManager.current
  val density = LocalDensity.current.density
  val applicationManagerState = applicationManager.state.collectAsState()

  // This is a plain map, not state. Writing to it does not recompose anything; only actionWidth
  // below does.
  val mapOfActionWidths = remember {
    mutableMapOf<String, Int>()
  }

  var actionWidth by remember {
    mutableStateOf(Dp.Unspecified)
  }

  Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
    // Each version gets one row, and its local model is the entry that the current manager state
    // matches for that build, or null.
    tool.versions.forEach {
      GridItem(
        it,
        tool,
        applicationManagerState.value.matchLocalEntry(tool, it.build),
        actionWidth,
        { size, label ->
          if (!mapOfActionWidths.containsKey(label)) {
            // The size arrives in pixels and is turned into dp by dividing by density. For
            // example, a 180 px button at density 2 records 90.
            mapOfActionWidths[label] = (size.width / density).toInt()
            // The widest recorded label sets the minimum width of every action column. For
            // example, with 90 and 60 recorded, all rows get 90.dp.
            actionWidth = mapOfActionWidths.values.maxOrNull()?.dp ?: Dp.Unspecified
          }
        },
        { generator ->
          onItemInstall(it, generator)
        }
      )
    }
  }
}

@Composable
private fun GridItem(
  feedItem: RemoteFeedItem,
  entryModel: ApplicationManagerModelRemoteEntryModel,
  localModel: ApplicationManagerModelLocalEntryModel?,
  actionColumnWidth: Dp,
  onActionPositioned: (IntSize, String) -> Unit,
  onItemInstall: (EventGenerator) -> Unit = {}
) {
  val applicationManager = LocalApplicationManager.current
  val i18n = LocalI18n.current

  val task = localModel?.progress
  val build = feedItem.build

  // Recomputed when the progress or the number of installed builds changes. It is true only when
  // nothing is in progress and this build is installed, in which case a text label replaces the
  // button.
  val actionVisibility = remember(task, entryModel.installedBuilds.size) {
    mutableStateOf(
      task == null && entryModel.installedBuilds.contains(build)
    )
  }

  // The row for the build the entry currently points to shows its version in semibold.
  val current = entryModel.feedItem.build == build
  Row(
    modifier = Modifier
      .hoverable()
      .fillMaxWidth()
      .padding(vertical = getUnit(1.5)),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.Top
  ) {
    Row(
      modifier = Modifier
        .padding(end = getUnit(.25))
        .weight(1f)
        .padding(start = APP_HORIZONTAL_PADDING)
        .alignByBaseline(),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.Top
    ) {
      Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
      ) {
        Text(text = feedItem.version, fontWeight = if (current) FontWeight.SemiBold else FontWeight.Normal)
        Spacer(Modifier.height(getUnit(.75))) // second line
        SecondaryText(
          build,
          style = MaterialTheme.typography.body3
        )
      }
    }
    // With a task in progress, the date and action are replaced by InstallProgress, while the menu
    // stays.
    if (task == null) { // do not show action and release date if there is progress
      if (feedItem.released.isNotEmpty()) {
        val releaseDate = i18n.trd(feedItem.released)
        // The fixed width keeps the date column aligned across rows.
        SecondaryText(releaseDate, Modifier.width(getUnit(14)).alignByBaseline(), style = MaterialTheme.typography.body3)
      }
      // Both the wrapper and its content take actionColumnWidth as their minimum width, so text
      // labels and buttons line up with the widest measured button.
      Row(
        modifier = Modifier.widthIn(min = actionColumnWidth).alignByBaseline(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
      ) {
        if (actionVisibility.value) {
          Row(
            modifier = Modifier.heightIn(min = getUnit(3)).widthIn(min = actionColumnWidth),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
          ) {
            SecondaryText(i18n.trc(strings[7], strings[12]))
          }
        } else {
          // The choice between the two labels depends only on whether the entry is online.
          val actionLabel = if (entryModel.isOnline) i18n.tr(strings[13]) else i18n.tr(strings[4])
          Button(
            textContent = actionLabel, onClick = {
              val applicationType = feedItem.applicationType
              onItemInstall(EventGenerator.Mouse)
              applicationManager.launch {
                installGridItemApplication(applicationManager, applicationType, build)
              }
            },
            modifier = Modifier.widthIn(min = actionColumnWidth).onGloballyPositioned(
              remember(onActionPositioned, actionLabel) {
                { coordinates: LayoutCoordinates ->
                  onActionPositioned(coordinates.size, actionLabel)
                }
              }
            ).testTag(strings[1] + build)
          )
        }
      }
    } else { // instead of action show a tool progress
      Row(
        modifier = Modifier.alignByBaseline(),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.Top
      ) {
        InstallProgress(task)
      }
    }
    Row(
      modifier = Modifier
        .padding(start = getUnit(.25), end = APP_HORIZONTAL_PADDING)
        .size(MENU_IMAGE_BOX_SIZE),
      horizontalArrangement = Arrangement.End,
      verticalAlignment = Alignment.Top
    ) {
      GridMenu(feedItem, entryModel, localModel)
    }
  }
}

@Composable
private fun GridMenu(
  feedItem: RemoteFeedItem,
  entryModel: ApplicationManagerModelRemoteEntryModel,
  localModel: ApplicationManagerModelLocalEntryModel?
) {
  val applicationManager = LocalApplicationManager.current
  val navigator = LocalNavigator.current
  val statisticsManager = LocalStatisticsManager.current
  val i18n = LocalI18n.current
  val task = localModel?.progress

  // Each item's value is the number of its action (the item keys are hidden strings, all alike).
  val menu = mutableListOf<DropdownItem<Int>>()
  // The what's-new item appears only when the feed item has what's-new data.
  feedItem.whatsNew?.let {
    menu.add(
      DropdownItem(
        i18n.tr(strings[15]),
        2
      )
    )
  }

  // The install-another-instance item is added only when a local entry exists, and it is enabled
  // only while no task is in progress.
  if (localModel != null) {
    menu.add(
      DropdownItem(
        i18n.tr(strings[29]),
        1,
        task == null
      )
    )
  }

  val onSelect: (Int) -> Unit = { v ->
    when (v) {
      2 -> {
        // The open is recorded in statistics before navigating to the what's-new screen for this
        // feed item.
        statisticsManager.whatsNew(EventAction.Open, EventGenerator.Mouse, ApplicationManagerModelRemoteFeedItem.fromFeedItem(feedItem), EventSource.ToolVersions)
        navigator.navigate(
          Screen.WhatsNewInAvailableTool(
            ApplicationManagerModelRemoteFeedItem.fromFeedItem(
              feedItem
            ), entryModel.feedItem.applicationType
          )
        )
      }

      // localModel is non-null here because this item is added only when a local entry exists,
      // which is why local!! holds.
      1 -> {
        val local = localModel?.feedItem

        statisticsManager.event(
          Counters.UI.InstalledTools,
          EventAction.InstallOneMoreInstance +
            EventGenerator.Mouse +
            EventData.Tool(local!!.applicationType) +
            EventData.Build(local.build) +
            EventSource.OtherVersions
        )
        // The statistics event uses the local entry's type and build, while the install below uses
        // the row's feed item.
        applicationManager.launch {
          installGridMenuVersion(applicationManager, feedItem)
        }
      }
    }
  }
  // The dropdown is disabled when no items were added. Its unbounded ripple has a radius of half
  // the menu box size.
  Dropdown(
    menu,
    onSelect,
    enabled = menu.isNotEmpty(),
    anchorIndication = rememberRipple(bounded = false, radius = MENU_IMAGE_BOX_SIZE / 2),
    anchor = ComposableSingletonsToolVersionsGridKt.gridMenuAnchor,
  )
}
