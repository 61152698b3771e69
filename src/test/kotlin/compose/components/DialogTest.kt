package compose.components

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

class DialogTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun `confirm and cancel reach their own actions`() {
        val actions = mutableListOf<String>()
        rule.setContent {
            Dialog(
                text = "Remove it?",
                primaryButton = "Remove",
                onPrimaryAction = { actions += "confirm" },
                dismissButton = "Keep",
                onDismissAction = { actions += "cancel" },
            )
        }
        rule.onNodeWithText("Remove it?").assertExists()
        rule.onNodeWithText("Remove").performClick()
        rule.onNodeWithText("Keep").performClick()
        rule.waitForIdle()
        assertEquals(listOf("confirm", "cancel"), actions)
    }
}
