/*
 * A no-argument click handler that opens a Swing file chooser limited to .html and .htm files. If
 * the user approves, it reads the chosen file as text into the shared state, and the window keeps
 * its focus while the dialog is open.
 */
package compose.views.settings

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.OSIntegrationManager
import compose.ApplicationWindow
import javax.swing.JFileChooser
import javax.swing.filechooser.FileNameExtensionFilter

/**
 * Lets the user choose an HTML file and puts its text in [renderedHtml], to be shown as release notes are
 */
internal class TestWhatsNewClickAction(
    private val osIntegration: OSIntegrationManager,
    private val renderedHtml: MutableState<String>,
    private val window: ApplicationWindow,
) : () -> Unit {

    // The popup keeps showing while the file dialog has the focus
    override fun invoke() = window.preventWindowFocusLoss {
        val chooser = JFileChooser().apply { fileFilter = FileNameExtensionFilter("HTML", "html", "htm") }
        // A cancelled or failed dialog leaves renderedHtml as it was.
        if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
            renderedHtml.value = chooser.selectedFile.readText()
        }
    }
}
