package ro.teldanor.minispvpos

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput

/** Logs in through the login form, as a user does. */
fun ComposeTestRule.login(username: String = "agent.sp", pin: String = "1234") {
    onNodeWithText("Utilizator").performTextInput(username)
    onNodeWithText("PIN").performTextInput(pin)
    onNodeWithText("Autentificare").performClick()
    waitForIdle()
}

/** Asserts that some node shows the text (several may). */
fun ComposeTestRule.exists(text: String, substring: Boolean = false) =
    onAllNodes(hasText(text, substring = substring)).onFirst().assertExists()
