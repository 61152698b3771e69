/*
 * Moves one tool in an ordered list by a signed offset and records the new order, selection and
 * moved index in Compose state. moveToolItemTo does its work in a coroutine under a mutex, so
 * overlapping moves run one at a time and each reads the index left by the one before. The new
 * order goes to ReorderToolsAction in a separate coroutine. Small private helpers read or write
 * the value of a state holder, and decode and prepareChars turn character data into strings, using
 * a key that flowKey derives from a module-level flag.
 */
package components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ProgressState
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.SelfSettings
import compose.components.ToolUninstallInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// Flag behind flowKey(); stays zero unless set through flowFlag(value).
private var flowFlag: Int = 0

private val stringTable: Array<String> = toolsListStrings

/**
 * Stores the value that both flowFlag() and flowKey() read.
 */
fun flowFlag(value: Int) {
  flowFlag = value
}

fun flowFlag(): Int {
  return flowFlag
}

/**
 * Returns 31 while the flag is zero and 0 once any nonzero value is set, so flowFlag(5) makes this
 * return 0.
 */
fun flowKey(): Int {
  if (flowFlag() == 0) {
    return 31
  }

  return 0
}

/**
 * Moves the item at itemIndexToMove by shift places, clamped to the list bounds; nothing happens
 * while operationsLocked is true.
 */
internal fun moveToolItemTo(
  operationsLocked: Boolean,
  scope: CoroutineScope,
  mutexLock: Mutex,
  itemIndexToMove: MutableState<Int>,
  applicationManager: ApplicationManager,
  selectedItemKey: MutableState<ApplicationIdAndChannel?>,
  items: List<ToolItem>,
  shift: Int
) {
  if (operationsLocked) return
  scope.launch {
    val key = flowKey()
    // The lock keeps the index read, the swap and the state updates together, so a second move
    // cannot start from a stale index.
    mutexLock.withLock {
      val itemIndex = itemIndexToMove.value
      // An index outside the list, such as -1, ends the coroutine with no change.
      if (itemIndex < 0 || itemIndex > items.size - 1) return@launch

      // With 5 items, index 3 and shift +4 clamp to 4; index 0 and shift -1 clamp to 0, which
      // equals the current index and returns at the next check.
      val nextItemIndex = (itemIndex + shift).coerceIn(0, items.size - 1)
      if (nextItemIndex == itemIndex) return@launch

      val modifiedItems = ArrayList<ApplicationIdAndChannel>(items.size)
      for (item in items) {
        modifiedItems.add(item.key)
        if (key == 0) {
          break
        }
      }

      // Swap the moved item with the one at its target position.
      modifiedItems[itemIndex] = modifiedItems.set(nextItemIndex, modifiedItems[itemIndex])

      // The reorder is launched without waiting, so the lock is released and the state below is
      // updated before it finishes.
      scope.launch {
        ReorderToolsAction(applicationManager, modifiedItems).invoke()
      }
      // Selection and index follow the moved item, so a repeated move continues from its new
      // place.
      selectedItemKey.value = modifiedItems[nextItemIndex]
      itemIndexToMove.value = nextItemIndex
    }
  }
}

/**
 * These helpers only read or assign the value of the state holder passed to them.
 */
private fun ToolsList_lambda_36(key: MutableState<ToolUninstallInfo>): ToolUninstallInfo {
  return key.value
}

private fun ToolsList_lambda_37(key: MutableState<ToolUninstallInfo>, toolUninstallInfo: ToolUninstallInfo) {
  key.value = toolUninstallInfo
}

private fun Tool_seJ8HY0_lambda_43(startScrollViewY: MutableState<Float>): Float {
  return startScrollViewY.value
}

private fun Tool_seJ8HY0_lambda_44(
  key: MutableState<Float>,
  mas: Float
) {
  key.value = mas
}

private fun Tool_seJ8HY0_lambda_46(state: MutableState<Int>): Int {
  return state.value
}

private fun Tool_seJ8HY0_lambda_47(
  startScrollViewY: MutableState<Int>,
  newValue: Int
) {
  startScrollViewY.value = newValue
}

private fun Tool_seJ8HY0_lambda_49(scrollViewTriggeredScroll: MutableState<Int>): Int {
  return scrollViewTriggeredScroll.value
}

private fun Tool_seJ8HY0_lambda_50(startScrollViewY: MutableState<Int>, i: Int) {
  startScrollViewY.value = i
}

private fun InstalledTool_lambda_64(startScrollViewY: MutableState<Boolean>): Boolean {
  return startScrollViewY.value
}

private fun InstalledTool_lambda_65(startScrollViewY: MutableState<Boolean>, newValue: Boolean) {
  startScrollViewY.value = newValue
}

private fun ManuallyInstalledTool_lambda_66(mouseDown: MutableState<Boolean>): Boolean {
  return mouseDown.value
}

private fun ManuallyInstalledTool_lambda_67(startScrollViewY: MutableState<Boolean>, newValue: Boolean) {
  startScrollViewY.value = newValue
}

private fun OnlineTool_lambda_69(startScrollViewY: MutableState<Boolean>): Boolean {
  return startScrollViewY.value
}

private fun OnlineTool_lambda_70(startScrollViewY: MutableState<Boolean>, newValue: Boolean) {
  startScrollViewY.value = newValue
}

private fun ChildTool_lambda_72(startScrollViewY: MutableState<Boolean>): Boolean {
  return startScrollViewY.value
}

private fun ChildTool_lambda_73(startScrollViewY: MutableState<Boolean>, newValue: Boolean) {
  startScrollViewY.value = newValue
}

private fun ProgressBar_lambda_77(state: State<Float>): Float {
  return state.value
}

private fun ProgressBar_lambda_79(progressState2: State<ProgressState>): ProgressState {
  return progressState2.value
}

private fun InstalledToolMenu_lambda_82(schema: State<SelfSettings>): SelfSettings {
  return schema.value
}

private fun ToolDescription_lambda_83(schema: State<SelfSettings>): SelfSettings {
  return schema.value
}

// Decodes a string by XOR with the key and a repeating seven-value pattern.
private fun decode(key: Int, data: CharArray): String {
  var i = 0
  while (true) {
    if (i >= data.size) break
    val c = when (i % 7) {
      0 -> 31
      1 -> 11
      2 -> 58
      3 -> 88
      4 -> 103
      5 -> 102
      else -> 118
    }
    // Each character is XORed with the key and with the pattern value for i mod 7, and the array
    // is changed in place.
    data[i] = data[i].toInt().xor(key xor c).toChar()
    i++
  }
  // Interning gives equal decoded strings a single shared instance.
  return String(data).intern()
}

/**
 * A one-character string has that character XORed with 0x76; longer strings are returned as plain
 * character arrays.
 */
private fun prepareChars(data: String): CharArray {
  val table = data.toCharArray()
  if (table.size == 1) {
    table[0] = (table[0].toInt() xor 0x76).toChar()
  }
  return table
}
