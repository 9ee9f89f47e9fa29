package ro.teldanor.minispvpos

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsLoginFormAndLoginOpensSessionUntilLogout() {
        rule.onNodeWithText("Utilizator").assertIsDisplayed()
        rule.onNodeWithText("PIN").assertIsDisplayed()

        rule.login("agent.sp", "1234")
        rule.onNodeWithText("Sesiune demo activă pentru Ioana Stan.").assertIsDisplayed()
        ScreenTab.entries.forEach { rule.onNodeWithText(it.title).assertIsDisplayed() }
        rule.onNodeWithText(AppSettings().summaryLabel).assertIsDisplayed()

        rule.onNodeWithText("Ieșire").performClick()
        rule.onNodeWithText("Sesiunea a fost închisă.").assertIsDisplayed()
        rule.onNodeWithText("Utilizator").assertIsDisplayed()
    }

    @Test
    fun wrongPinShowsErrorNoticeThatCanBeDismissed() {
        rule.login("agent.sp", "0000")
        rule.onNodeWithText("Utilizator sau PIN incorect.").assertIsDisplayed()
        rule.onNodeWithText("Autentificare agent service point").assertIsDisplayed()

        rule.onNodeWithContentDescription("Închide mesajul").performClick()
        rule.onNodeWithText("Utilizator sau PIN incorect.").assertDoesNotExist()
    }
}
