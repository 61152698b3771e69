/*
 * A text-change callback that accepts every new value and does nothing with it. It also holds a
 * private string built once when the object initialises: a one-character source first has that
 * character XORed with 32, then every character is XORed with 17 and a table value chosen by its
 * index modulo 7.
 */
package compose.views

internal object InputChangeHandler : (String) -> Unit {
    override fun invoke(text: String) = Unit
    private val paramName = "".prepareChars()
        .decodeString(17)

    private fun String.prepareChars(): CharArray = toCharArray().also {
        if (it.size == 1) {
            it[0] = (it[0].code xor 32).toChar()
        }
    }

    private fun CharArray.decodeString(mask: Int): String = apply {
        for (i in indices) {
            decodeStringUnit(mask, i)
        }
    }.let {
        String(it).intern()
    }

    private fun CharArray.decodeStringUnit(mask: Int, index: Int) {
        val modulo = index % 7
        val char = this[index]
        val bitmask = when (modulo) {
            0 -> 83
            1 -> 89
            2 -> 100
            3 -> 118
            4 -> 38
            5 -> 6
            else -> 32
        }
        this[index] =
            ((bitmask) xor char.code xor mask).toChar()
    }
}
