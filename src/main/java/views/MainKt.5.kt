package views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.demo.LocalAccountManager
import compose.components.Link
import compose.components.form.ContextHelp
import jewel.IconButton
import jewel.getUnit
import jewel.icons.Icon
import jewel.icons.icon.Warning
import unnamed.WARNING_TEXT_COLOR
import unnamed.jba

@Composable
internal fun AuthenticationWarning() {
    val accountManager: AccountManager = LocalAccountManager.current
    val jba = accountManager.jba
    val expandedState = remember { mutableStateOf(false) }

    ContextHelp(
        expandedState.value,
        { expandedState.value = false },
        {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(AuthenticationWarningTexts.values[9])
                Row(
                    modifier = Modifier.padding(top = getUnit(0.5)),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically) {
                    Text(AuthenticationWarningTexts.values[10])

                    Link(
                        AuthenticationWarningTexts.values[3],
                        onClick = AuthenticationWarningLoginClick(jba, expandedState),
                        external = true,
                        style = MaterialTheme.typography.body2
                    )
                    Text(AuthenticationWarningTexts.values[0])

                }


            }
        }
    ) {
        IconButton(
            Icon.Warning,
            getUnit(2.25),
            getUnit(3),
            AuthenticationWarningIconTexts.values[1],
            AuthenticationWarningExpand(expandedState),
            tint = WARNING_TEXT_COLOR.current()
        )
    }

}

// Encoded texts of the warning's content; two blocks, decoded with keys 13 and 96
private object AuthenticationWarningTexts {
    val values: Array<String>

    init {
        val table = arrayOfNulls<String>(12)
        var count = 0
        var data = ""
        var length = "".length
        var chunkLength = 7
        var index = -1
        var key = 13
        var lastBlock = false
        table.fill("")
        while (length > 0) {
            index++
            table[count++] = decode(key, toChars(data.substring(index, index + chunkLength)))
            index += chunkLength
            if (index < length) {
                chunkLength = data[index].code
                continue
            }
            if (lastBlock) {
                break
            }
            data = ""
            length = "".length
            chunkLength = 7
            index = -1
            key = 96
            lastBlock = true
        }
        @Suppress("UNCHECKED_CAST")
        values = table as Array<String>
    }

    private fun toChars(s: String): CharArray {
        val chars = s.toCharArray()
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x78).toChar()
        }
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val mask = when (i % 7) {
                0 -> 103
                1 -> 13
                2 -> 123
                3 -> 42
                4 -> 127
                5 -> 28
                else -> 120
            }
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}

// Encoded texts of the warning icon, decoded with key 95
private object AuthenticationWarningIconTexts {
    val values: Array<String>

    init {
        val table = arrayOfNulls<String>(2)
        var count = 0
        val data = ""
        val length = "".length
        var chunkLength = 37
        var index = -1
        table.fill("")
        while (length > 0) {
            index++
            table[count++] = decode(95, toChars(data.substring(index, index + chunkLength)))
            index += chunkLength
            if (index >= length) {
                break
            }
            chunkLength = data[index].code
        }
        @Suppress("UNCHECKED_CAST")
        values = table as Array<String>
    }

    private fun toChars(s: String): CharArray {
        val chars = s.toCharArray()
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x3d).toChar()
        }
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val mask = when (i % 7) {
                0 -> 121
                1 -> 91
                2 -> 59
                3 -> 24
                4 -> 85
                5 -> 62
                else -> 61
            }
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
