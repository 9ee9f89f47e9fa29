/*
 * Plain unit tests, with no Android involved, for RomanianValidators, parseMoney, formatMoney and
 * ServiceType.calculateSummary. Rejected inputs are passed as the assertion message, so a failure
 * names the value, or for CNPs the reason, that broke.
 */
package ro.teldanor.minispvpos

import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the sale rests on: Romanian identifiers, money text and the VAT split. */
class RulesTest {
    @Test
    fun cuiNeedsItsControlDigitUnlessListed() {
        listOf("18547290", "RO18547290", " ro 10000008", "10000008").forEach { assertTrue(it, RomanianValidators.isValidCui(it)) }
        assertTrue("listed despite its checksum", RomanianValidators.isValidCui("12345678"))
        listOf("10000009", "1", "12345678901", "").forEach { assertFalse(it, RomanianValidators.isValidCui(it)) }
    }

    @Test
    fun cnpChecksCenturyDateCountyAndControlDigit() {
        listOf("1800101420010", "5000229420013", "1800101990014").forEach { assertTrue(it, RomanianValidators.isValidCnp(it)) }
        // 5000229420013 above and 3000229420011 here differ in their century digit but share the
        // 29 February part: one is accepted, the other is rejected as an 1800 date.
        mapOf(
            "1800101420011" to "wrong control digit",
            "3000229420011" to "1800 is no leap year",
            "1801301420019" to "month 13",
            "1800101530012" to "county 53",
            "0000101420018" to "century digit 0",
            "0000000000000" to "fallback code",
            "180010142001" to "12 digits",
        ).forEach { (cnp, why) -> assertFalse(why, RomanianValidators.isValidCnp(cnp)) }
    }

    @Test
    fun awbTakesEightToTwentyFourLettersDigitsOrDashes() {
        // The input is trimmed and its case ignored; ECX-123 has 7 characters, one too few, and
        // the inner space is not an allowed character.
        assertTrue(RomanianValidators.isValidAwb(" ecx-12345678 "))
        listOf("ECX-123", "ECX 12345678", "A".repeat(25)).forEach { assertFalse(it, RomanianValidators.isValidAwb(it)) }
    }

    @Test
    fun moneyParsesRomanianAndPlainTextAndFormatsBack() {
        // 2,345 gives 2.35, so a third decimal is rounded with the 5 going up; assertEquals on
        // BigDecimal also compares scale, so each parse must return exactly two decimals, as 12,5
        // to 12.50 shows.
        mapOf("1.234,56" to "1234.56", "1 234,56" to "1234.56", "12,5" to "12.50", "2,345" to "2.35", "7.5" to "7.50")
            .forEach { (raw, value) -> assertEquals(raw, BigDecimal(value), parseMoney(raw)) }
        listOf("", "  ", "abc", "1,2,3").forEach { assertNull(it, parseMoney(it)) }
        assertEquals("1234,50", formatMoney(BigDecimal("1234.5")))
        assertEquals(BigDecimal("1234.50"), parseMoney(formatMoney(BigDecimal("1234.5"))))
    }

    @Test
    fun grossSplitsIntoBaseAndVatByTheServiceRate() {
        // Worked: 89.50 / 1.19 rounds to a base of 75.21, and 75.21 + 14.29 adds back to the 89.50
        // gross.
        assertEquals(
            AmountSummary(BigDecimal("89.50"), BigDecimal("75.21"), BigDecimal("14.29"), 19),
            ServiceType.DOX.calculateSummary(BigDecimal("89.5")),
        )
        val exempt = ServiceType.WPX.calculateSummary(BigDecimal("150"))
        assertEquals(AmountSummary(BigDecimal("150.00"), BigDecimal("150.00"), BigDecimal("0.00"), 0), exempt)
        assertEquals("VAT exempt", exempt.vatRateLabel)
        assertEquals("VAT 19%", ServiceType.ECX.calculateSummary(BigDecimal.ONE).vatRateLabel)
    }
}
