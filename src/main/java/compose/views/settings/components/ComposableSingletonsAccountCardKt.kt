/*
 * Holds two composable lambdas run inside an AnimatedVisibilityScope: one draws a loader in a row,
 * the other draws the anonymous card, so callers can reuse the same instances.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import compose.components.Loader
import jewel.unit

object ComposableSingletonsAccountCardKt {
	/**
	 * Loader shown after a small spacer.
	 */
	internal val loader: @Composable AnimatedVisibilityScope.() -> Unit = {
				Row {
					// The spacer comes first, so the loader sits half a unit in from the row's
					// start.
					Spacer(Modifier.width(0.5.unit))
					Loader()
				}
	}

	/**
	 * Card shown when no account is signed in.
	 */
	internal val anonymousCard: @Composable AnimatedVisibilityScope.() -> Unit = {
				AnonymousCard()
	}

}
