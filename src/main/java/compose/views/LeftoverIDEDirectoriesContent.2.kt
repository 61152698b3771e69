package compose.views

import androidx.compose.runtime.Composer

// Re-runs LeftoverIDEDirectories with the captured change flags and the force bit set
internal class LeftoverIDEDirectoriesContent(private val changed: Int) : (Composer?, Int) -> Unit {

    override fun invoke(composer: Composer?, i: Int) {
        LeftoverIDEDirectories(composer, changed or 1)
    }
}
