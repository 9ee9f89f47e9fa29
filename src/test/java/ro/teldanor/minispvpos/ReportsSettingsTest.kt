/*
 * Drives the reports screen and the settings form through MainActivity under Robolectric, plus one
 * direct call to buildReportSnapshot. Each of the two UI tests launches the activity twice and
 * checks in the second launch what the first one saved, so it depends on that data outliving the
 * activity. Nodes are found by their shown text, so a changed label or money format breaks these
 * checks.
 */
package ro.teldanor.minispvpos

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Reports and Settings from MainActivity; each launch after the first is a restart of the app. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h3000dp")
class ReportsSettingsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Launches a fresh MainActivity and logs in; the empty compose rule has no content until this
     * runs, and the caller's use block closes the scenario before the next launch.
     */
    private fun restartAndLogIn() = ActivityScenario.launch(MainActivity::class.java).also { rule.login() }

    @Test
    fun reportsCountTodaysSeededAndSavedSales() {
        // The default zone changes for the whole JVM, so it is saved here and restored in finally
        // for later tests. Example: at 15:40 UTC the offset is 12 - 15 = -3 h, giving local 12:40;
        // across the day the offset stays between -11 and +12 h.
        val zone = TimeZone.getDefault()
        // Noon, local time, so that the seeded sales of 2 h and 50 min ago fall on today.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - Instant.now().atZone(ZoneOffset.UTC).hour)))
        try {
            restartAndLogIn().use {
                rule.onNodeWithText("Scenariu demo").performClick()
                rule.onNodeWithText("Salvează vânzarea").performClick()
                rule.onNodeWithText("Vezi rapoartele").performClick()
            }
            restartAndLogIn().use {
                rule.onNodeWithText("Reports").performClick()
                // Label and value are looked up separately, so they need not share a node; the
                // figures agree with each other: Cash 150,00 plus Card 238,00 is the 388,00 total.
                listOf("Vânzări" to "3", "Total" to "388,00 RON", "Cash" to "150,00 RON", "Card" to "238,00 RON", "Facturi" to "2", "Clienți" to "2")
                    .forEach { (label, value) -> rule.onNode(hasText(label)).assertExists(); rule.exists(value) }
                rule.exists("WPX-24031002 · 150,00 RON · Cash")
                rule.exists("ECX-24031001 · 119,00 RON · Card")
                rule.exists("RC-24031001 · INV-24031001 · Logistic Hub Romania SRL")
                rule.exists("ECX-", substring = true)
            }
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun savedSettingsSurviveARestartAndShowInHeaderAndChecklist() {
        restartAndLogIn().use {
            rule.onNodeWithText("Settings").performClick()
            rule.onNodeWithText("Model type").performTextReplacement("X40")
            rule.onNodeWithText("Nume cashier").performTextReplacement("Ana Pop")
            rule.onNodeWithText("Persistare Room presetată").performClick()
            rule.exists("Configurarea a fost salvată local.")
        }
        restartAndLogIn().use {
            rule.exists("Ana Pop · RO-SP-01 · X40")
            rule.onNodeWithText("Settings").performClick()
            rule.exists("app_model_type=X40", substring = true)
            rule.exists("POST /command/ecr/fiscal and /command/ecr/fiscal/export on 172.30.23.251:9292")
        }
    }

    @Test
    fun reportSnapshotCountsOnlyTodaysSalesAndUnparsableAmountsAsZero() {
        fun sale(id: String, createdAt: Instant, gross: String, method: PaymentMethod, invoice: Boolean) = CompletedSale(
            id, createdAt.toEpochMilli(), "Ana", "POS", "ECX", "Express Courier", "ECX-00000001",
            gross, "0,00", "0,00", method, invoice, "", "", "RC-1", null, "",
        )
        // Noon today in the default zone, so sale d, two days earlier, cannot land on today in any
        // zone.
        val today = LocalDate.now().atTime(12, 0).atZone(TimeZone.getDefault().toZoneId()).toInstant()
        val customer = CustomerRecord("legal:1", CustomerType.Legal, "Alfa", "1", "RO1", "", "")
        val report = buildReportSnapshot(
            listOf(
                sale("a", today, "10,50", PaymentMethod.Cash, true),
                sale("b", today, "not money", PaymentMethod.Card, false),
                sale("c", today, "1.000,00", PaymentMethod.Card, false),
                sale("d", today.minus(2, ChronoUnit.DAYS), "99,00", PaymentMethod.Cash, true),
            ),
            listOf(customer, customer.copy(displayName = "Alfa SRL")),
        )
        // Worked: d is dropped as two days old, leaving 3 sales; b's text does not parse and adds
        // 0, so the total is 10,50 + 0 + 1000,00 = 1010,50, with 10,50 Cash and 1000,00 Card. Only
        // a has an invoice today, and the two customer records, which share the id legal:1, are
        // expected to count as 1.
        assertEquals(ReportSnapshot(3, "1010,50 RON", "10,50 RON", "1000,00 RON", 1, 1), report)
    }
}
