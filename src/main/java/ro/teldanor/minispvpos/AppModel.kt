/*
 * Turns a sale draft into a customer record, summarizes today's completed sales, builds a fixed
 * integration checklist and converts RON amounts between text and BigDecimal. Amounts are stored
 * as strings, so reporting goes through parseMoney and formatMoney, which fix two decimals with
 * half-up rounding and use a comma decimal mark.
 */
package ro.teldanor.minispvpos

import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

fun defaultSaleDraft(): SaleDraft = SaleDraft()

/**
 * Returns null whenever RomanianValidators cannot derive a unique key, so drafts without a usable
 * identity produce no record.
 */
fun SaleDraft.toCustomerRecord(): CustomerRecord? {
    val key = RomanianValidators.deriveCustomerKey(this) ?: return null
    return when (customerType) {
        CustomerType.Legal -> CustomerRecord(
            uniqueKey = key,
            type = customerType,
            displayName = companyName.trim(),
            taxId = RomanianValidators.normalizeCui(companyFiscalCode),
            vatCode = vatCode.trim().ifBlank { "RO${RomanianValidators.normalizeCui(companyFiscalCode)}" },
            address = address.trim(),
            city = city.trim(),
        )

        // Individuals carry no VAT code and take their tax ID from resolvedPersonalTaxCode.
        CustomerType.Individual -> CustomerRecord(
            uniqueKey = key,
            type = customerType,
            displayName = individualName.trim(),
            taxId = resolvedPersonalTaxCode(),
            vatCode = "",
            address = address.trim(),
            city = city.trim(),
        )
    }
}

/**
 * Statuses are fixed strings; only appModelType and deviceIp come from settings, and nothing is
 * probed here.
 */
fun buildIntegrationChecklist(settings: AppSettings): List<IntegrationCheckpoint> = listOf(
    IntegrationCheckpoint(
        title = "eToken launcher",
        status = "Manifest ready",
        details = "app_name=LYL_MiniSPV_POS, app_model_type=${settings.appModelType}, sale_activity_name=MainActivity",
    ),
    IntegrationCheckpoint(
        title = "Card / cash payment",
        status = "Ready to wire",
        details = "Use PGWLauncher + PaymentRequest(amount in minor units, Card/Cash, RON)",
    ),
    IntegrationCheckpoint(
        title = "Invoice / POS print",
        status = "Mapped",
        details = "Use PrinterApp for invoice documents and non-fiscal support printouts",
    ),
    IntegrationCheckpoint(
        title = "Fiscal ECR",
        status = "Mapped",
        details = "POST /command/ecr/fiscal and /command/ecr/fiscal/export on ${settings.deviceIp}:9292",
    ),
    IntegrationCheckpoint(
        title = "X30TR AWB capture",
        status = "Camera-first MVP",
        details = "The X30TR manual lists a 2 MP camera and no dedicated barcode reader, so AWB capture should prefer the device camera or manual entry.",
    ),
    IntegrationCheckpoint(
        title = "Deployment channel",
        status = "Vendor-managed",
        details = "Current hardware appears locked to the vendor shell. Expect signed builds to be distributed through Application Market or an authorized service channel.",
    ),
)

fun buildReportSnapshot(
    sales: List<CompletedSale>,
    customers: List<CustomerRecord>,
): ReportSnapshot {
    // "Today" uses the device's default time zone, so a sale near midnight counts on the local
    // calendar day.
    val today = LocalDate.now()
    val todaySales = sales.filter {
        Instant.ofEpochMilli(it.createdAtEpochMs).atZone(ZoneId.systemDefault()).toLocalDate() == today
    }
    // Unparseable amounts add zero instead of failing the report.
    val total = todaySales.fold(BigDecimal.ZERO) { acc, sale -> acc.add(parseMoney(sale.amountGross).orZero()) }
    val cash = todaySales.filter { it.paymentMethod == PaymentMethod.Cash }.fold(BigDecimal.ZERO) { acc, sale -> acc.add(parseMoney(sale.amountGross).orZero()) }
    // A sale with any payment method other than Cash or Card counts toward the total only, so cash
    // plus card can be less than it.
    val card = todaySales.filter { it.paymentMethod == PaymentMethod.Card }.fold(BigDecimal.ZERO) { acc, sale -> acc.add(parseMoney(sale.amountGross).orZero()) }
    // The unique customer count covers every record passed in, not just today's sales.
    return ReportSnapshot(
        salesCount = todaySales.size,
        totalAmount = "${formatMoney(total)} RON",
        cashAmount = "${formatMoney(cash)} RON",
        cardAmount = "${formatMoney(card)} RON",
        invoiceCount = todaySales.count { it.invoiceRequired },
        uniqueCustomerCount = customers.distinctBy { it.uniqueKey }.size,
    )
}

/**
 * Example: "1.234,56" becomes 1234.56, "12,5" becomes 12.50, and "1.234" stays a decimal point and
 * rounds to 1.23; blank or non-numeric input returns null.
 */
fun parseMoney(raw: String): BigDecimal? {
    // Removing spaces lets "1 000" parse as 1000.00.
    val clean = raw.trim().replace(" ", "")
    if (clean.isBlank()) {
        return null
    }
    // Both separators present: dots are thousands separators, comma is the decimal mark
    val normalized = when {
        clean.contains(",") && clean.contains(".") -> clean.replace(".", "").replace(',', '.')
        clean.contains(",") -> clean.replace(',', '.')
        else -> clean
    }
    // Half-up rounding turns 2.345 into 2.35.
    return normalized.toBigDecimalOrNull()?.setScale(2, RoundingMode.HALF_UP)
}

/**
 * toPlainString avoids exponent notation, and no thousands grouping is added, so 1234.5 gives
 * "1234,50", which parseMoney reads back unchanged.
 */
fun formatMoney(value: BigDecimal): String = value.setScale(2, RoundingMode.HALF_UP).toPlainString().replace('.', ',')

/**
 * Uses the same two-decimal half-up rule as parseMoney and formatMoney.
 */
internal fun BigDecimal.scaleMoney(): BigDecimal = setScale(2, RoundingMode.HALF_UP)

private fun BigDecimal?.orZero(): BigDecimal = this ?: BigDecimal.ZERO
