/*
 * Shows a path text field with a folder picker, keeping an editable draft apart from the committed
 * path that the caller owns. The draft is a TextFieldValue remembered per path, so each new path
 * from the caller replaces it. The description area compares the committed path with the draft,
 * with trailing separators trimmed. When they match, it offers a link that opens a
 * platform-specific folder dialog and writes the choice into the draft; otherwise it offers two
 * buttons. Only the first button calls onValueChange, so typed edits and picker choices stay local
 * until then.
 */
package compose.components.form

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.interop.NativeInteropWin32
import com.sun.jna.Pointer
import com.sun.jna.WString
import com.sun.jna.platform.win32.WinDef.HWND
import compose.components.LinkButton
import jewel.Button
import jewel.Input
import jewel.getUnit
import org.tinylog.kotlin.Logger
import java.awt.FileDialog
import java.io.File
import java.io.FilenameFilter
import javax.swing.JFileChooser
import javax.swing.UIManager

@Composable
fun PathInput(
    path: String,
    onValueChange: (String) -> Unit,
    filePickerLabel: String,
    inputModifier: Modifier = Modifier,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    label: String? = null,
    placeholder: String? = null,
    description: String? = null,
    isErrorValue: Boolean = false,
) {
    val i18n = LocalI18n.current
    // Keyed on path, so a new committed value rebuilds the draft. The selection puts the cursor
    // after the last character: for "/home/a" it is TextRange(7).
    var pathState by remember(path) {
        mutableStateOf(
            value = TextFieldValue(path, selection = TextRange(path.length))
        )
    }

    // Field receives two slots: the description area below, with hints and actions, and the text
    // input that edits the draft.
    Field(
        description = {
            if (description != null)
                DescriptionEntry(description)

            // Unchanged path: offer the folder picker; edited path: offer apply and reset
            if (path == getClearedPath(pathState.text))
                DescriptionEntry(
                    content = {
                        val window = LocalApplicationWindow.current
                        LinkButton(
                            text = filePickerLabel,
                            onClick = {
                                window.preventWindowFocusLoss {
                                    // On Linux the Swing look and feel is switched to the system
                                    // one before the chooser is built. A failure is only logged at
                                    // debug level, so the chooser still opens with the current
                                    // look.
                                    if (OS.isLinux()) {
                                        try {
                                            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName())
                                        } catch (t: Throwable) {
                                            Logger.debug(t)
                                        }
                                        val jFileChooser = JFileChooser()
                                        jFileChooser.fileSelectionMode = JFileChooser.DIRECTORIES_ONLY
                                        // The chooser starts in the committed path, not in the
                                        // draft.
                                        jFileChooser.currentDirectory = File(path)
                                        // The draft changes only when the user approves and the
                                        // chosen folder differs from it. This avoids a needless
                                        // state write and recomposition.
                                        if (jFileChooser.showOpenDialog(window.window) == JFileChooser.APPROVE_OPTION &&
                                            pathState.text != jFileChooser.selectedFile.absolutePath
                                        ) {
                                            pathState = pathState.copy(text = jFileChooser.selectedFile.absolutePath)
                                            return@preventWindowFocusLoss
                                        }
                                    }
                                    if (OS.isWindows()) {
                                        // The window handle is wrapped as an HWND and the draft is
                                        // passed as the initial folder. The result is turned into
                                        // a String and stored only if it differs from the draft.
                                        val newSelected = NativeInteropWin32.selectFolder(
                                            HWND(Pointer.createConstant(window.handle)),
                                            WString(pathState.text)
                                        ).toString()
                                        if (newSelected == pathState.text) return@preventWindowFocusLoss
                                        pathState = pathState.copy(text = newSelected)
                                        return@preventWindowFocusLoss
                                    }
                                    if (OS.isMac()) {
                                        // On macOS an AWT FileDialog is used. Its filter accepts
                                        // only entries that are directories.
                                        val fileDialog = FileDialog(window.window)
                                        fileDialog.directory = path
                                        fileDialog.filenameFilter = FilenameFilter { file, name ->
                                            val fullName = File(file, name)
                                            fullName.isDirectory
                                        }
                                        // FileDialog is modal, so this call returns only after the
                                        // dialog closes.
                                        fileDialog.isVisible = true
                                        // A null file means the dialog was cancelled, and the
                                        // draft is left as it is.
                                        if (fileDialog.file != null) {
                                            val selectedFile = File(fileDialog.directory, fileDialog.file)
                                            // If the chosen entry is a plain file, its parent
                                            // folder is used instead: /Users/a/x.txt gives
                                            // /Users/a.
                                            val folder = if (!selectedFile.isDirectory)
                                                selectedFile.parentFile
                                            else selectedFile
                                            val selectedPath = folder.absolutePath
                                            if (selectedPath != pathState.text)
                                                pathState = pathState.copy(text = selectedPath)
                                        }
                                        return@preventWindowFocusLoss
                                    }
                                }
                            }
                        )
                    }
                )
            else
                DescriptionEntry(
                    content = {
                        val applyText = i18n.tr(strings[4])
                        Button(
                            textContent = applyText,
                            onClick = { onValueChange(getClearedPath(pathState.text)) },
                            primary = true
                        )
                        Spacer(Modifier.width(getUnit(1)))
                        val resetText = i18n.tr(strings[0])
                        Button(
                            textContent = resetText,
                            onClick = { pathState = pathState.copy(text = path) }
                        )
                    }
                )
        },
        input = {
            Input(
                value = pathState,
                modifier = inputModifier.fillMaxWidth(),
                onValueChange = { pathState = it },
                enabled = enabled,
                readOnly = readOnly,
                label = label,
                placeholder = placeholder,
                isError = isErrorValue
            )
        }
    )
}

/**
 * Button labels are read from this table by index and translated through i18n.tr. Index 4 labels
 * the button that commits the draft, and index 0 labels the one that resets it.
 */
private val strings = arrayOf(
    "Y?%",
    "\u000F(",
    "G'",
    "6",
    "`",
    "",
    ""
)

/**
 * Strips every trailing slash or backslash, so "/home/a//" and "C:\dev\" become "/home/a" and
 * "C:\dev". A lone "/" becomes an empty string.
 */
private fun getClearedPath(path: String): String = path.trimEnd('/', '\\')
