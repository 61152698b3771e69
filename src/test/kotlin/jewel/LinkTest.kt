package jewel

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class LinkTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun `a link whose hidden label is empty shows and runs its action on a click`() {
        var clicked = false
        rule.setContent { Link("", onClick = { clicked = true }) }
        rule.onNode(hasClickAction()).performClick()
        rule.waitForIdle()
        assertTrue(clicked)
    }
}
