package compose.views

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import compose.components.Dialog

import unnamed.SECONDARY_TEXT_COLOR

internal class DialogControlsContent(private val dialogVisibleState: MutableState<Boolean>) {

  @Composable
  fun invoke(values: PaddingValues) {

    Column(
      modifier = Modifier
        .fillMaxWidth()
        .height(240.dp)
        .border(1.dp, SECONDARY_TEXT_COLOR.current(), MaterialTheme.shapes.medium),
      verticalArrangement = Arrangement.Center,
      horizontalAlignment = Alignment.CenterHorizontally) {
      Text("h›lTmȺfl`s}zqpphÐ")

      if (dialogVisibleState.value) {
        Dialog(
          "S",
          "Ȼ",
          remember(dialogVisibleState) { DialogDismissAction(dialogVisibleState) },
          Modifier,
          " ",
          "h",
          remember(dialogVisibleState) { DialogDismissSecondAction(dialogVisibleState) })
      }
    }
  }
}
