/*
 * Plays an animated image from a Skia codec: update maps a nanosecond clock to the observable
 * frame state, and draw decodes that frame into one reused bitmap and paints it.
 */
package compose.jewel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import org.jetbrains.skia.Bitmap
import org.jetbrains.skia.Canvas
import org.jetbrains.skia.Codec
import org.jetbrains.skia.Image

internal class GifAnimation(private val codec: Codec) {
  private val bitmap = Bitmap().apply {
    allocPixels(codec.imageInfo)
  }

  /**
   * Codec durations are milliseconds; scaling to nanoseconds matches the update clock.
   */
  private val durations: List<Long> = codec.framesInfo.map { it.duration * 1_000_000L }
  private val totalDuration: Long = durations.sum()

  private var startTime = -1L

  internal var frame by mutableStateOf(0)

  private var lastFrame = 0
  private var lastDuration = 0L

  fun update(nanoTime: Long) {
    if (startTime == -1L) {
      startTime = nanoTime
    }
    // Wraps elapsed time so playback loops: total 300 ms, elapsed 350 ms gives 50 ms.
    val time = (nanoTime - startTime) % totalDuration.coerceAtLeast(1) // a still image's frames last no time
    frame = frameOf(time)
  }

  // lastFrame is the frame shown last, lastDuration the time at which it starts
  private fun frameOf(time: Long): Int {
    if (time < lastDuration) { // the animation started over
      lastFrame = 0
      lastDuration = 0L
    }
    // Scans forward from the last shown frame; durations 100,100,100 ms and time 150 ms yield
    // frame 1, starting at 100.
    var nextDuration = lastDuration
    val frameCount = durations.size
    if (lastFrame < frameCount) {
      do {
        val frame = lastFrame++
        if (nextDuration + durations[frame] > time) {
          lastFrame = frame
          lastDuration = nextDuration
          return frame
        }
        nextDuration += durations[frame]
      } while (lastFrame < frameCount)
    }
    // If no frame covers the time, frame 0 is used.
    lastFrame = 0
    lastDuration = 0L
    return 0
  }

  fun draw(canvas: Canvas) {
    codec.readPixels(bitmap, frame)
    canvas.drawImage(Image.makeFromBitmap(bitmap), 0f, 0f)
  }
}
