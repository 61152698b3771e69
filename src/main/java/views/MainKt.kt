package views

// Decodes the string table from two length-prefixed encoded blocks.
internal val mainStrings: Array<String?> = run {
  val result = arrayOfNulls<String>(31)
  var index = 0
  var data = ""
  var length = ""
          .length
  var chunk = '2'.code
  var pos = -1
  result.fill("")
  outer@ while (data.isNotEmpty()) {
    var key = 10
    pos++
    var part = data.substring(pos, pos + chunk)
    var stage = -1
    while (true) {
      val decoded = decodeString(key, toEncodedChars(part))
      if (stage == 0) {
        result[index++] = decoded
        pos += chunk
        if (pos < length) {
          chunk = data[pos].code
        } else {
          break@outer
        }
      } else {
        result[index++] = decoded
        pos += chunk
        if (pos < length) {
          chunk = data[pos].code
          continue@outer
        }
        data = ""
        length = ""
                .length
        chunk = '\u001c'.code
        pos = -1
      }
      key = 126
      pos++
      part = data.substring(pos, pos + chunk)
      stage = 0
    }
  }
  result
}

// Converts an encoded string to chars; single-char strings get their only char pre-masked.
private fun toEncodedChars(s: String): CharArray = s.toCharArray().also { z -> if (z.size == 1) z[0] = (z[0].code xor 0x9).toChar() }

// Decodes the chars in place with a 7-step repeating xor mask combined with the key.
private fun decodeString(seed: Int, z: CharArray): String {
    for (i in z.indices) {
        // The mask repeats every 7 chars, so index 8 uses 0x3C just as index 1 does.
        val mask = when (i % 7) { 0 -> 0x7D; 1 -> 0x3C; 2 -> 0x58; 3 -> 0x5C; 4 -> 0x2F; 5 -> 0x65; else -> 0x9 }
        // Xor is its own inverse, so applying the same seed to the output restores the input.
        z[i] = (z[i].code xor (seed xor mask)).toChar()
    }
    // Interning makes equal decoded results share one String instance.
    return String(z).intern()
}
