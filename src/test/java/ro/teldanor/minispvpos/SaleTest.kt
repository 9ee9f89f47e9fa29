/*
 * Compose UI tests of the sale form under Robolectric, each starting from a fresh MainActivity
 * that the @Before step logs into. They fill fields and press buttons by their visible Romanian
 * labels, then look for the texts the form, the receipt screen or the error notice shows. Several
 * steps rely on what the form does by itself: amounts and VAT follow the chosen service, AWB text
 * is upper-cased, and a customer is remembered after a save.
 */
package ro.teldanor.minispvpos

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Sale tab's steps, from MainActivity after logging in; the tall screen lays out every step. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h3000dp")
class SaleTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Before
    fun logIn() = rule.login()

    @Test
    fun pickingAServiceSetsItsAmountAndVat() {
        // 119,00 at 19% splits into a 100,00 base and 19,00 VAT, the 19,00 RON looked for below.
        rule.exists("119,00")
        rule.exists("TVA 19%")
        rule.exists("19,00 RON")

        rule.onNodeWithText("WPX · Worldwide Parcel").performClick()
        rule.exists("150,00")
        rule.exists("TVA exempt")
        rule.onNodeWithText("TVA 19%").assertDoesNotExist()
    }

    @Test
    fun legalEntitySaleWithCuiSearchIsSavedAndItsCustomerRemembered() {
        // The first CUI gets the validation message, and only the second one's search fills in the
        // company name and city.
        rule.onNodeWithText("CUI").performTextInput("43511484")
        rule.onNodeWithContentDescription("Caută CUI").performClick()
        rule.exists("CUI/CIF invalid. Introdu doar cifrele, fără RO.")
        rule.onNodeWithText("CUI").performTextReplacement("43511483")
        rule.onNodeWithContentDescription("Caută CUI").performClick()
        rule.exists("Courier Branch Services SRL")
        rule.exists("Cluj-Napoca")
        rule.onNodeWithText("Cod AWB / identificator").performTextInput("ecx-55512345")
        rule.onNodeWithText("Salvează vânzarea").performClick()

        rule.onNodeWithText("Vânzare finalizată").assertIsDisplayed()
        rule.exists("Bon: RC-", substring = true)
        rule.exists("Factură: INV-", substring = true)
        // The AWB was typed in lower case and is shown upper-cased on the receipt.
        rule.exists("AWB: ECX-55512345")
        rule.exists("Client: Courier Branch Services SRL 43511483")

        // A new sale with the same CUI typed in, without pressing search, loads the customer saved
        // with the sale, address included.
        rule.onNodeWithText("Vânzare nouă").performClick()
        rule.onNodeWithText("CUI").performTextInput("43511483")
        rule.exists("Client existent încărcat din datele locale.")
        rule.exists("Bd. Independentei 44")
    }

    @Test
    fun sampleAwbTakesTheServiceCode() {
        rule.onNodeWithText("DOX · Documents Express").performClick()
        rule.onNodeWithText("Date test Maxxi").performClick()
        rule.exists("AWB demo completat.")
        // The field's value is read from EditableText, since the node was found by its label; it
        // must be DOX- plus eight digits, taken from the chosen service.
        val awb = rule.onNodeWithText("Cod AWB / identificator").fetchSemanticsNode().config[SemanticsProperties.EditableText].text
        assertTrue(awb, Regex("DOX-\\d{8}").matches(awb))
    }

    @Test
    fun individualWithoutInvoicePaidInCashIsSaved() {
        rule.onNodeWithText("Persoană fizică").performClick()
        // onNode fails if more than one node is toggleable, so this relies on a single switch,
        // here the one that leaves only the fiscal receipt.
        rule.onNode(isToggleable()).performClick()
        rule.exists("Se emite doar bonul fiscal.")
        rule.onNodeWithText("Cod AWB / identificator").performTextInput("XED-20240101")
        rule.onNodeWithText("Cash").performClick()
        rule.onNodeWithText("Salvează vânzarea").performClick()

        rule.exists("Plată: Cash")
        rule.onNode(hasText("Factură:", substring = true)).assertDoesNotExist()
    }

    @Test
    fun invalidSaleShowsEveryMessageInOneErrorNotice() {
        rule.onNodeWithText("Suma").performTextReplacement("abc")
        rule.exists("—")
        rule.onNodeWithText("Cod AWB / identificator").performTextInput("123")
        rule.onNodeWithText("Salvează vânzarea").performClick()

        // All six messages sit in one node, one per line in this order, and exists matches the
        // whole text by default, so wording and order must match exactly. The company errors show
        // the form starts on a legal-entity customer.
        rule.exists(
            listOf(
                "Introdu o sumă mai mare decât zero.",
                "AWB-ul trebuie să conțină între 8 și 24 de caractere.",
                "CUI/CIF-ul firmei este invalid.",
                "Denumirea firmei este obligatorie.",
                "Adresa firmei este obligatorie.",
                "Orașul firmei este obligatoriu.",
            ).joinToString("\n"),
        )
        rule.onNodeWithText("Vânzare finalizată").assertDoesNotExist()
    }

    @Test
    fun demoScenarioFillsAWholeSaleThatSaves() {
        rule.onNodeWithText("Scenariu demo").performClick()
        rule.exists("Scenariul de prezentare este pregătit.")
        rule.exists("Logistic Hub Romania SRL")
        rule.onNodeWithText("Salvează vânzarea").performClick()

        rule.exists("Factură: INV-", substring = true)
        rule.exists("Plată: Card")
        rule.onNodeWithText("Vezi rapoartele").performClick()
        rule.exists("Raport zilnic")
    }
}
