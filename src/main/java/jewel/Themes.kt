/*
 * Provides the app's Material theme: a light and a dark colour palette, a font family with normal,
 * bold and italic variants, a typography set built on it plus extra text styles, and a composable
 * that picks a palette by a dark flag and wraps content in the desktop Material theme with that
 * typography.
 */
package jewel

import androidx.compose.desktop.DesktopMaterialTheme
import androidx.compose.material.Typography
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.platform.Font
import androidx.compose.ui.unit.sp

/**
 * One blue serves as primary, secondary and both variants, and onError is a darker red than error.
 */
val LightTheme = lightColors(
    primary = Color(0xFF167DFF),
    primaryVariant = Color(0xFF167DFF),
    secondary = Color(0xFF167DFF),
    secondaryVariant = Color(0xFF167DFF),
    background = Color.White,
    surface = Color.White,
    error = Color(0xFFDB5860),
    onPrimary = Color.White,
    onSecondary = Color.White,
    onBackground = Color(0xFF121314),
    onSurface = Color(0xFF121314),
    onError = Color(0xFFB33637)
)

/**
 * No secondaryVariant is given, so darkColors supplies its default for it.
 */
val DarkTheme = darkColors(
    primary = Color(0xFF167DFF),
    primaryVariant = Color(0xFF167DFF),
    secondary = Color(0xFF4CA6FF),
    background = Color(0xFF23272B),
    surface = Color(0xFF23272B),
    error = Color(0xFFC22731),
    onPrimary = Color.White,
    onSecondary = Color.White,
    onBackground = Color(0xFFBBBBBB),
    onSurface = Color(0xFFBBBBBB),
    onError = Color(0xFFFA5C4A)
)

/**
 * Four fonts cover normal and bold in upright and italic, so requests for these weight and style
 * pairs resolve to a matching font.
 */
private val SystemFont = FontFamily(Font(
    resource = ";",
    weight = FontWeight.Normal,
    style = FontStyle.Normal
), Font(
    resource = ">:{",
    weight = FontWeight.Bold,
    style = FontStyle.Normal
), Font(
    resource = "R",
    weight = FontWeight.Normal,
    style = FontStyle.Italic
), Font(
    resource = "Z",
    weight = FontWeight.Bold,
    style = FontStyle.Italic
))

/**
 * Headings are all bold and step down from 23 sp to 12 sp, while subtitles and bodies keep the
 * default weight; styles left unset take the Typography defaults with defaultFontFamily.
 */
val JewelTypography = Typography(
    defaultFontFamily = SystemFont,
    h1 = TextStyle(
        fontFamily = SystemFont,
        fontWeight = FontWeight.Bold,
        fontSize = 23.sp
    ),
    h2 = TextStyle(fontFamily = SystemFont, fontWeight = FontWeight.Bold, fontSize = 20.sp),
    h3 = TextStyle(fontFamily = SystemFont, fontWeight = FontWeight.Bold, fontSize = 18.sp),
    h4 = TextStyle(fontFamily = SystemFont, fontWeight = FontWeight.Bold, fontSize = 14.sp),
    h5 = TextStyle(
        fontFamily = SystemFont, fontWeight = FontWeight.Bold, fontSize = 13.sp
    ),
    h6 = TextStyle(
        fontFamily = SystemFont, fontWeight = FontWeight.Bold, fontSize = 12.sp
    ),
    subtitle1 = TextStyle(fontFamily = SystemFont, fontSize = 14.sp),
    subtitle2 = TextStyle(fontFamily = SystemFont, fontSize = 13.sp),
    body1 = TextStyle(fontFamily = SystemFont, fontSize = 13.sp),
    body2 = TextStyle(fontFamily = SystemFont, fontSize = 12.sp)
)

/**
 * Each read builds a new style and ignores the receiver's values, so every Typography returns the
 * same 11 sp style, one step below body2.
 */
val Typography.body3: TextStyle
    get() = TextStyle(fontFamily = SystemFont, fontSize = 11.sp)

val Typography.dialogTitle: TextStyle
    get() = TextStyle(
        fontFamily = SystemFont,
        fontWeight = FontWeight.Bold,
        fontSize = 13.sp,
        letterSpacing = 0.25.sp
    )

/**
 * SystemFont declares no Medium font, so this weight is resolved against its Normal and Bold
 * entries.
 */
val Typography.dialogText: TextStyle
    get() = TextStyle(
        fontFamily = SystemFont,
        fontWeight = FontWeight.Medium,
        fontSize = 13.sp,
        letterSpacing = 0.2.sp
    )

/**
 * With isDark left false the light palette is used, and true selects the dark one; typography is
 * the same either way.
 */
@Composable
fun JewelTheme(
    isDark: Boolean = false,
    content: @Composable () -> Unit
) = DesktopMaterialTheme(colors = if (isDark) DarkTheme else LightTheme, typography = JewelTypography, content = content)
