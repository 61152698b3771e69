@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package components

import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2

import kotlinx.coroutines.CoroutineScope

internal class OpenToolPathAction(
    private val osIntegration: OSIntegrationManager,
    private val entry: ApplicationManagerModelLocalEntryModel,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion),
    Function2<CoroutineScope, Continuation<Unit>, Any?> {

    private var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (this.label) {
            0 -> {
                result.getOrThrow()
                osIntegration.openPath(entry.fullPath)
            }

            else ->
                error(stateErrorMessage)
        }

        return Unit
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        @Suppress("UNCHECKED_CAST")
        OpenToolPathAction(osIntegration, entry, completion as Continuation<Any?>)

    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? =
        (create(scope, continuation) as OpenToolPathAction).invokeSuspend(Result.success(Unit))

    private companion object {
        private val stateErrorMessage = decryptString("")

        private fun decryptString(blob: String): String = decrypt(40, toChars(blob))

        private fun toChars(value: String): CharArray {
            val chars = value.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x21).toChar()
            }
            return chars
        }

        private fun decrypt(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 45
                    1 -> 33
                    2 -> 32
                    3 -> 80
                    4 -> 19
                    5 -> 74
                    else -> 33
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
