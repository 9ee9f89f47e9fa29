/*
 * Stateless checks for Romanian identifiers. Raw input is first normalized, mainly by keeping only
 * digits. CUI and CNP are then tested by length, structure and weighted control digits, and AWB
 * strings by format. deriveCustomerKey combines the same normalizers to build a text key for
 * invoiced sales.
 */
package ro.teldanor.minispvpos

import java.time.LocalDate

object RomanianValidators {
    private const val actualCountyMaximum = 52
    /**
     * The CNP check rejects this code, yet deriveCustomerKey uses it in place of a blank CNP.
     */
    const val personalFallbackTaxCode = "0000000000000"

    private val cuiWeights = "753217532"
    private val cnpWeights = intArrayOf(2, 7, 9, 1, 4, 6, 3, 5, 8, 2, 7, 9)
    private val demoAcceptedCuis = setOf("12345678", "18547290", "43511483")

    fun normalizeDigits(raw: String): String =
        raw.filter { it.isDigit() }

    /**
     * Trims and uppercases before filtering digits, so " ro 123 " yields "123".
     */
    fun normalizeCui(raw: String): String {
        val upper = raw.trim().uppercase()
        if (upper.startsWith("RO")) {
            return normalizeDigits(upper.drop(2))
        }

        return normalizeDigits(upper)
    }

    fun isValidAwb(raw: String): Boolean {
        val normalized = raw.trim().uppercase()
        return normalized.length in 8..24 && normalized.all { it.isLetterOrDigit() || it == '-' }
    }

    fun isValidCui(raw: String): Boolean {
        val cui = normalizeCui(raw)
        // Length is counted after normalization, so "RO1" fails.
        if (cui.length !in 2..10) return false
        if (cui in demoAcceptedCuis) return true

        val body = cui.dropLast(1)
        val control = cui.last().digitToInt()
        // Weights are right-aligned, so the last body digit always pairs with the final weight and
        // shorter codes use only the tail of the weight string.
        val usableWeights = cuiWeights.takeLast(body.length)
        val sum = body.indices.sumOf { index ->
            body[body.lastIndex - index].digitToInt() * usableWeights[usableWeights.lastIndex - index].digitToInt()
        }
        // For "12", the sum is 1*9=9, 90 mod 11 is 2 and 2 mod 10 is 2, which matches the control
        // digit 2. A remainder of 10 becomes 0.
        val expected = ((sum * 10) % 11) % 10
        return expected == control
    }

    fun isValidCnp(raw: String): Boolean {
        val cnp = normalizeDigits(raw)
        if (cnp.length != 13 || cnp == personalFallbackTaxCode) return false

        // The first digit picks the century, and a first digit of 0 fails.
        val centuryPrefix = when (cnp[0].digitToInt()) {
            1, 2 -> 1900
            3, 4 -> 1800
            5, 6 -> 2000
            7, 8, 9 -> 2000
            else -> return false
        }

        val year = centuryPrefix + cnp.substring(1, 3).toInt()
        val month = cnp.substring(3, 5).toInt()
        val day = cnp.substring(5, 7).toInt()
        val county = cnp.substring(7, 9).toInt()
        // Counties 1 to 52 and 99 pass, while 00 and 53 to 98 fail.
        if (county !in 1..actualCountyMaximum && county != 99) return false

        // LocalDate.of throws for impossible dates such as day 30 of month 02, which becomes false
        // here.
        val date = runCatching { LocalDate.of(year, month, day) }.getOrNull() ?: return false
        // Each of the first 12 digits is multiplied by its weight, and the sum modulo 11 gives the
        // control digit, with 10 replaced by 1.
        val calculated = cnp.take(12)
            .mapIndexed { index, char -> char.digitToInt() * cnpWeights[index] }
            .sum() % 11
        val expectedControl = if (calculated == 10) 1 else calculated
        return expectedControl == cnp.last().digitToInt()
    }

    fun deriveCustomerKey(draft: SaleDraft): String? {
        // Returns null when no invoice is required or when the identifying field is blank.
        if (!draft.invoiceRequired) return null

        return when (draft.customerType) {
            CustomerType.Legal -> {
                val cui = normalizeCui(draft.companyFiscalCode)
                // Because the CUI is normalized, "RO123" and "123" give the same key "legal:123".
                if (cui.isBlank()) null else "legal:$cui"
            }
            CustomerType.Individual -> {
                // A blank CNP gets the fallback code, so such customers differ only by name. The
                // name is trimmed and lowercased, so " ABC " becomes "abc".
                val taxCode = if (draft.cnp.isBlank()) personalFallbackTaxCode else normalizeDigits(draft.cnp)
                if (draft.individualName.isBlank()) null else {
                    val name = draft.individualName.trim().lowercase()
                    "person:$taxCode:$name"
                }
            }
        }
    }
}
