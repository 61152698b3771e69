package views

import navigation.Screen

private var screens: Array<Screen?>? = null

// Decodes the string table from two length-prefixed encoded blocks.
private val strings: Array<String?> = run {
  val result = arrayOfNulls<String>(31)
  var index = 0
  screens = arrayOfNulls(2)
  var data = ""
  var length = ""
          .length
  var chunk = '2'.code
  var pos = -1
  outer@ while (true) {
    var key = 10
    pos++
    var part = data.substring(pos, pos + chunk)
    var stage = -1
    while (true) {
      val decoded = decodeString(key, decodeChars(part))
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
