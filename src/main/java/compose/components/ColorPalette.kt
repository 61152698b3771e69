/*
 * Maps an optional string seed to one gradient pair from a subclass's array.
 */
package compose.components

import androidx.compose.ui.graphics.Color
import kotlin.math.absoluteValue

abstract class ColorPalette {
    abstract val gradients: Array<Pair<Color, Color>>

    /**
     * A null seed picks index 0, and the array must not be empty.
     */
    fun gradient(seed: String? = null): Pair<Color, Color> =
        gradients[(seed?.hashCode()?.absoluteValue ?: 0) % gradients.size]
}
