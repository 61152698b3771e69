/*
 * Converts numbers to Dp on the layout grid; for example, 3.5 gives 28.dp. The two functions only
 * forward to unit, and their JvmName annotations keep the JVM names of the same conversion apart.
 */
package jewel

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// The layout grid: one unit is 8.dp.
val Number.unit: Dp get() = (toFloat() * 8f).dp

@JvmName("getUnitOf")
fun getUnit(value: Number): Dp = value.unit

@JvmName("getUnitExt")
fun Number.getUnit(): Dp = unit
