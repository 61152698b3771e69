/*
 * Holds one option of a toggle button: a value of any type, its label and an optional icon.
 * Equality and hashing cover all three fields, so items that share them compare equal.
 */
package compose.jewel

import androidx.compose.ui.graphics.vector.ImageVector

data class ToggleButtonItem<T>(val value: T, val text: String, val icon: ImageVector? = null) {

    override fun hashCode(): Int {
        // A null value hashes to 0, so null-valued items with the same text and icon get the same
        // hash.
        var result = this.value?.hashCode() ?: 0
        result = result * 31 + this.text.hashCode()
        result = result * 31 + (this.icon?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        var result: Boolean
        if (this === other) {
            result = true
        } else if (other !is ToggleButtonItem<*>) {
            result = false
        } else {
            if (this.value != other.value) {
                return false
            }

            if (this.text != other.text) {
                return false
            }

            if (this.icon != other.icon) {
                return false
            }

            result = true
        }

        return result
    }
}
