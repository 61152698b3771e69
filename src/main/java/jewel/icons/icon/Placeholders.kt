/*
 * Supplies the icons that have no drawn artwork, each as a vector holding one solid shape on the
 * same 24-unit canvas with a fixed dark fill. placeholder wraps one of five PathBuilder lambdas in
 * an ImageVector. Each extension property builds its vector through lazy on first read and returns
 * that same instance afterwards. Several icons share a shape, so those icons look alike and differ
 * only by their vector name.
 */
package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import jewel.icons.Icon

// Placeholder art for the icons the program draws but does not ship: one solid shape each, tinted by the caller.
private fun placeholder(name: String, shape: PathBuilder.() -> Unit): ImageVector =
    ImageVector.Builder(
        name = name,
        defaultWidth = 24.0.dp,
        defaultHeight = 24.0.dp,
        viewportWidth = 24.0f,
        viewportHeight = 24.0f,
    ).apply { path(fill = SolidColor(Color(0xFF19191C)), pathBuilder = shape) }.build()

/**
 * Square inset 4 units from every edge, 16 units on a side.
 */
private val square: PathBuilder.() -> Unit = { moveTo(4f, 4f); lineTo(20f, 4f); lineTo(20f, 20f); lineTo(4f, 20f); close() }
/**
 * Circle of radius 8 around (12, 12), drawn as two large-arc halves from (4, 12) to (20, 12) and
 * back. Under SVG arc rules, a single arc whose end equals its start would draw nothing.
 */
private val circle: PathBuilder.() -> Unit = {
    moveTo(4f, 12f); arcTo(8f, 8f, 0f, true, true, 20f, 12f); arcTo(8f, 8f, 0f, true, true, 4f, 12f); close()
}
/**
 * Triangle with its apex at the top centre and its base along y 21, from x 2 to x 22.
 */
private val triangle: PathBuilder.() -> Unit = { moveTo(12f, 3f); lineTo(22f, 21f); lineTo(2f, 21f); close() }
/**
 * Diamond whose corners touch the canvas's edge midpoints, 2 units in from each side.
 */
private val diamond: PathBuilder.() -> Unit = { moveTo(12f, 2f); lineTo(22f, 12f); lineTo(12f, 22f); lineTo(2f, 12f); close() }
/**
 * Bar 18 units wide and 6 units tall across the middle.
 */
private val bar: PathBuilder.() -> Unit = { moveTo(3f, 9f); lineTo(21f, 9f); lineTo(21f, 15f); lineTo(3f, 15f); close() }

/**
 * Each lazy delegate is a single top-level object, so one vector is shared by every Icon receiver.
 * The default synchronized mode builds it at most once, even when first reads happen at the same
 * time.
 */
val Icon.Blog: ImageVector by lazy { placeholder("Blog", square) }
val Icon.Checkmark: ImageVector by lazy { placeholder("Checkmark", diamond) }
val Icon.Drag: ImageVector by lazy { placeholder("Drag", bar) }
val Icon.Feedback: ImageVector by lazy { placeholder("Feedback", circle) }
val Icon.Gift: ImageVector by lazy { placeholder("Gift", square) }
val Icon.IssueTracker: ImageVector by lazy { placeholder("IssueTracker", diamond) }
val Icon.Link: ImageVector by lazy { placeholder("Link", bar) }
val Icon.Settings: ImageVector by lazy { placeholder("Settings", circle) }
val Icon.Slack: ImageVector by lazy { placeholder("Slack", square) }
val Icon.Twitter: ImageVector by lazy { placeholder("Twitter", circle) }
val Icon.WhatsNew: ImageVector by lazy { placeholder("WhatsNew", diamond) }
val Icon.YouTube: ImageVector by lazy { placeholder("YouTube", triangle) }
val Icon.Clear: ImageVector by lazy { placeholder("Clear", circle) }
val Icon.FavoriteOutlined: ImageVector by lazy { placeholder("FavoriteOutlined", diamond) }
val Icon.Warning: ImageVector by lazy { placeholder("Warning", triangle) }
