/*
 * Turns a graphics configuration into the string form of its bounds rectangle.
 */
package com.jetbrains.toolbox.demo

import java.awt.GraphicsConfiguration

object ConfigurationBoundsFormatter : Function1<GraphicsConfiguration, CharSequence> {
    override operator fun invoke(configuration: GraphicsConfiguration): CharSequence =
        configuration.bounds.toString()
}
