/*
 * Feeds five fixed colour pairs to ColorPalette, and adds a helper that turns a name into at most
 * two initials.
 */
package compose.components

import androidx.compose.ui.graphics.Color

// The avatars' background gradients, picked by a seed.
object AvatarPalette : ColorPalette() {
    override val gradients: Array<Pair<Color, Color>> = arrayOf(
        Color(0xFF3574F0) to Color(0xFF8A3FFC),
        Color(0xFF21D789) to Color(0xFF0A8F6F),
        Color(0xFFFC801D) to Color(0xFFE0318E),
        Color(0xFF087CFA) to Color(0xFF21D7D7),
        Color(0xFFB345F1) to Color(0xFFFF318C),
    )
}

/**
 * Example: "  new  project alpha" splits on single spaces, drops the blank pieces, keeps "new" and
 * "project" and yields "NP". A blank or empty name gives an empty string, and a one-word name
 * gives one letter.
 */
object Avatars {
    // The first letters of the first two words of a name, upper case.
    fun initials(name: String): String =
        name.split(' ').filter { it.isNotBlank() }.take(2).joinToString("") { it.take(1) }.uppercase()
}
