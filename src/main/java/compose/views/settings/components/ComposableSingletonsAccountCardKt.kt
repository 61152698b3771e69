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

object `ComposableSingletons$AccountCardKt` {
	/**
	 * Loader shown after a small spacer.
	 */
	@Suppress("UNCHECKED_CAST")
	internal val lambda_1: Function3<AnimatedVisibilityScope, Composer, Int, Unit> =
		composableLambdaInstance(
			-985541331,
			false,
			@Composable { _: AnimatedVisibilityScope ->
				Row {
					Spacer(Modifier.width(0.5.unit))
					Loader()
				}
			},
		) as Function3<AnimatedVisibilityScope, Composer, Int, Unit>

	/**
	 * Card shown when no account is signed in.
	 */
	@Suppress("UNCHECKED_CAST")
	internal val lambda_2: Function3<AnimatedVisibilityScope, Composer, Int, Unit> =
		composableLambdaInstance(
			-985540281,
			false,
			@Composable { _: AnimatedVisibilityScope ->
				AnonymousCard()
			},
		) as Function3<AnimatedVisibilityScope, Composer, Int, Unit>

}
