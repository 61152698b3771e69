package components

/**
 * A scope offering a copy-to-clipboard action.
 */
interface CopyToClipboardScope {

    /**
     * Copies the provided [value] to the clipboard.
     */
    fun copy(value: String)
}
