package components

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ProgressIndicatorDefaults
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import com.jetbrains.toolbox.ActionProgress
import com.jetbrains.toolbox.demo.LocalI18n
import compose.components.LinkButton
import jewel.unit
import kotlinx.coroutines.flow.sample

private val a = toolsListStrings

@Composable
internal fun ProgressBar(progress: ActionProgress) {
    val i18n = LocalI18n.current
    val progressValue by progress.value
        .sample(100)
        .collectAsState(progress.value.value)
    val animatedProgress = remember { Animatable(progressValue) }

    LaunchedEffect(progressValue) {
        animatedProgress.animateTo(progressValue, ProgressIndicatorDefaults.ProgressAnimationSpec)
    }

    val state by progress.state.collectAsState()

    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(state.title, style = MaterialTheme.typography.body2, modifier = Modifier.weight(1f))
            if (state.isCancelable) {
                LinkButton(i18n.tr(a[61]), {
                    progress.cancel()
                })
            }
        }
        val modifier = Modifier
            .padding(top = 0.5.unit)
            .fillMaxWidth()
            .clip(RoundedCornerShape(ProgressIndicatorDefaults.StrokeWidth / 2))
        when {
            // No measurable progress yet: show an indeterminate bar
            progressValue <= 0.0001f -> {
                LinearProgressIndicator(modifier)
            }

            else -> {
                LinearProgressIndicator(animatedProgress.value, modifier)
            }
        }
    }
}
