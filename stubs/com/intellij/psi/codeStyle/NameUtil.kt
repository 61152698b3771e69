package com.intellij.psi.codeStyle

// Stand-in for the name matcher of the vendor's platform: matches typed text against names, letters in order with gaps
// allowed, and ranks the names by how well they match.
object NameUtil {
    enum class MatchingCaseSensitivity { NONE, ALL }

    fun buildMatcher(pattern: String, sensitivity: MatchingCaseSensitivity): MinusculeMatcher = MinusculeMatcher(pattern, sensitivity)

    class MinusculeMatcher(private val pattern: String, private val sensitivity: MatchingCaseSensitivity) {
        private val ignoreCase get() = sensitivity != MatchingCaseSensitivity.ALL

        fun matches(name: String): Boolean = matchingDegree(name) > Int.MIN_VALUE

        // Higher for a closer match: the whole name, then its start, then a run of letters, then letters apart.
        fun matchingDegree(name: String): Int {
            if (pattern.isEmpty()) return 0
            if (name.equals(pattern, ignoreCase)) return 10_000
            if (name.startsWith(pattern, ignoreCase)) return 5_000 - name.length
            val at = name.indexOf(pattern, ignoreCase = ignoreCase)
            if (at >= 0) return 2_000 - at * 10 - name.length
            var position = 0
            var gaps = 0
            for (char in pattern) {
                val found = name.indexOf(char, position, ignoreCase)
                if (found < 0) return Int.MIN_VALUE
                if (found > position) gaps++
                position = found + 1
            }
            return 1_000 - gaps * 50 - name.length
        }
    }
}
