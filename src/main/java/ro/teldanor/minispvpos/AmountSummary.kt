/*
 * Holds one sale's gross, taxable base and VAT amounts and renders them as comma-decimal RON
 * labels through formatMoney.
 */
package ro.teldanor.minispvpos

import java.math.BigDecimal

data class AmountSummary(
    val gross: BigDecimal,
    val taxableBase: BigDecimal,
    val vatAmount: BigDecimal,
    val vatRate: Int,
) {
    val grossLabel: String get() = "${formatMoney(gross)} RON"
    val baseLabel: String get() = "${formatMoney(taxableBase)} RON"
    val vatLabel: String get() = "${formatMoney(vatAmount)} RON"
    /**
     * A zero rate is shown as exempt rather than "VAT 0%".
     */
    val vatRateLabel: String get() = if (vatRate == 0) "VAT exempt" else "VAT $vatRate%"
}
