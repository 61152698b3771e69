/*
 * Builds a three-slot string table when the file loads, by cutting a source string into
 * length-prefixed chunks and XOR-transforming each one. startCloneApplication wraps the project's
 * SSH URL between two of these entries and launches the chosen tool's application and channel with
 * it.
 */
package components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.manager.space.SpaceProjectEntry

// Decodes the obfuscated string table
private val strings: Array<String?> = run {
  val ss = arrayOfNulls<String>(3)
  var i = 0
  val s = ""
  val length = s.length
  // The code of this character is the first chunk's length, here 34; each later length is the
  // character that follows a chunk.
  var c = '"'
  var i1 = -1
  ss.fill("")
  while (s.isNotEmpty()) {
    i1++
    val s1 = decodeString(54, toCharArrayAdjusted(s.substring(i1, i1 + c.code)))
    ss[i++] = s1
    i1 += c.code
    if (i1 >= length) break
    c = s[i1]
  }
  ss
}

private fun toCharArrayAdjusted(s: String): CharArray {
  val cs = s.toCharArray()
  if (cs.size == 1) {
    cs[0] = (cs[0].code xor 1).toChar()
  }
  return cs
}

private fun decodeString(i: Int, cs: CharArray): String {
  val length = cs.size
  var i2 = 0
  while (i2 < length) {
    val c = cs[i2]
    val i7 = when (i2 % 7) {
      0 -> 124
      1 -> 110
      2 -> 101
      3 -> 88
      4 -> 63
      5 -> 68
      else -> 1
    }
    // The key depends on position modulo 7. With i = 54, position 8 selects 110, so the character
    // is XORed with 54 xor 110 = 88.
    cs[i2] = (c.code xor (i xor i7)).toChar()
    i2++
  }
  return String(cs).intern()
}

suspend fun startCloneApplication(
    applicationManager: ApplicationManager, item: ToolEntryForCloning, entry: SpaceProjectEntry
) {
  val applicationId = item.applicationIdAndChannel.applicationId
  val channelId = item.applicationIdAndChannel.channelId
  val sshUrl = entry.sshUrl
  // The single launch argument is entry 1, then the URL, then entry 0.
  val list = listOf(strings[1] + sshUrl + strings[0])
  applicationManager.startApplication(applicationId, channelId, list)
}
