package jewel

import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.DefaultAlpha
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.loadSvgPainter
import com.jetbrains.toolbox.DataUrl
import java.io.ByteArrayInputStream
import org.tinylog.kotlin.Logger

private val imageStrings = arrayOf("ｾｿｸｽ", "ｾｾｿｿｻｽｾｸｹ", "｢｠ﾖﾐﾆﾕﾎ", ",-/3Mm(:>\u007F'6\u0011.|$}>\u0016", "\u0000/1?839", "", "", "")

/**
 * Renders an image from a data url, which can be specified inline in other formats such as HTML or CSS.
 *
 * @param dataUrl the data url for the image
 * @param contentDescription text used by accessibility services to describe what this image represents
 * @param modifier optional [Modifier] for this Image
 * @param alpha Optional opacity to be applied to the image when it is rendered onscreen. The default value is `1.0f`.
 */
@Composable
public fun ImageFromDataUrl(
  dataUrl: String?,
  contentDescription: String,
  modifier: Modifier = Modifier,
  alpha: Float = DefaultAlpha,
): Unit {
  val url = dataUrl?.let { DataUrl.fromString(it) }
  url?.let {
    val encodedImageData = it.rawData()
    val type = it.mediaType
    if (type == imageStrings[4]) {
      val svgDensity = LocalDensity.current
      val svgPainter = remember(dataUrl.hashCode(), svgDensity) {
        try {
          ByteArrayInputStream(encodedImageData).use { inputStream ->
            loadSvgPainter(inputStream, svgDensity)
          }
        }
        catch (ex: Throwable) {
          Logger.warn(imageStrings[6] + ex.message)
          null
        }
      }
      if(svgPainter != null) {
        return androidx.compose.foundation.Image(
          svgPainter, contentDescription = contentDescription, modifier = modifier, alpha = alpha
        )
      }
    }
    val imageBitmap = remember(dataUrl.hashCode()) {
      try {
        org.jetbrains.skia.Image.makeFromEncoded(encodedImageData).asImageBitmap()
      }
      catch (ex: Throwable) {
        Logger.warn(imageStrings[2] + ex.message)
        null
      }
    }
    imageBitmap?.let { bitmap ->
      return androidx.compose.foundation.Image(bitmap, contentDescription = contentDescription, modifier = modifier, alpha = alpha)
    }
  }
  Spacer(modifier)
}
