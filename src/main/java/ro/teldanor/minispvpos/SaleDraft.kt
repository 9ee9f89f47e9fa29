/*
 * Holds the editable state of one sale as an immutable value whose defaults describe a new ECX
 * sale with invoice and card payment. From that state it derives the amount breakdown, the
 * customer label and the personal tax code.
 */
package ro.teldanor.minispvpos

data class SaleDraft(
    val service: ServiceType = ServiceType.ECX,
    val amountInput: String = ServiceType.ECX.suggestedGrossAmount,
    val awb: String = "",
    val invoiceRequired: Boolean = true,
    val customerType: CustomerType = CustomerType.Legal,
    val companyFiscalCode: String = "",
    val companyName: String = "",
    val vatCode: String = "",
    val address: String = "",
    val city: String = "",
    val individualName: String = "",
    val cnp: String = "",
    val paymentMethod: PaymentMethod = PaymentMethod.Card,
) {
    /**
     * Returns null when parseMoney yields null for amountInput; otherwise the selected service
     * splits the parsed gross amount.
     */
    fun amountSummaryOrNull(): AmountSummary? =
        parseMoney(amountInput)?.let(service::calculateSummary)

    fun customerDisplayName(): String = when {
        !invoiceRequired -> "No invoice requested"
        customerType == CustomerType.Legal -> companyName.ifBlank { "Legal customer" }
        else -> individualName.ifBlank { "Individual customer" }
    }

    /**
     * A blank cnp falls back to the fixed personalFallbackTaxCode; any other value goes through
     * normalizeDigits.
     */
    fun resolvedPersonalTaxCode(): String =
        if (cnp.isBlank()) RomanianValidators.personalFallbackTaxCode else RomanianValidators.normalizeDigits(cnp)
}
