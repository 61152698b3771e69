/*
 * Declares a visibility request; the no-argument overload always passes true.
 */
package compose.components.layout

interface CollapsibleColumnScope {

  fun ensureVisible(contentVisible: Boolean)

  fun ensureVisible() = this.ensureVisible(contentVisible = true)
}
