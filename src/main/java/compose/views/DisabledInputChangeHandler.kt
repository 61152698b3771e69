/*
 * Ignores every text it is given, serving as an input's change handler. At initialisation it also
 * derives parameterName by running toXorChars and then decodeStringUnit with mask 17 over each
 * char.
 */
package compose.views

internal object DisabledInputChangeHandler : (String) -> Unit {
    override fun invoke(text: String) = Unit
    private val parameterName = toXorChars("").run {
        for (i in indices) {
            decodeStringUnit(17, i)
        }
        String(this).intern()
    }

    private fun toXorChars(string: String): CharArray = string
        .toCharArray()
        .also { chars ->
            if (1 < chars.size) {
                // Flips the first char only when the array holds two or more chars; a single char
                // passes through untouched.
                chars[0] = (chars[0].code xor 32).toChar()
            }
        }

    private fun CharArray.decodeStringUnit(mask: Int, index: Int) {
        val modulo = index % 7
        val char = this[index]
        // Only index % 7 varies between positions; the eight fixed values combine to the same
        // number for every index.
        val xorValue = modulo xor 38 xor 78 xor 15 xor 92 xor 121 xor 74 xor 10 xor 2
        this[index] = ((xorValue) xor char.code xor mask)
            .toChar()
    }
}
