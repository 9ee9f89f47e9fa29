/*
 * Defines the courier services sold, each with a VAT rate, a fiscal VAT identifier and a suggested
 * gross price written as comma-decimal text. calculateSummary splits a gross amount into taxable
 * base and VAT for the service's rate.
 */
package ro.teldanor.minispvpos

import java.math.BigDecimal
import java.math.RoundingMode

enum class ServiceType(
    val code: String,
    val title: String,
    val subtitle: String,
    val vatRate: Int,
    val suggestedGrossAmount: String,
    val fiscalVatId: String,
) {
    ECX(
        code = "ECX",
        title = "Express Courier",
        subtitle = "Taxed express shipment",
        vatRate = 19,
        suggestedGrossAmount = "119,00",
        fiscalVatId = "B",
    ),
    DOX(
        code = "DOX",
        title = "Documents Express",
        subtitle = "Taxed documents shipment",
        vatRate = 19,
        suggestedGrossAmount = "89,50",
        fiscalVatId = "B",
    ),
    XED(
        code = "XED",
        title = "Economy Domestic",
        subtitle = "Taxed domestic economy",
        vatRate = 19,
        suggestedGrossAmount = "64,00",
        fiscalVatId = "B",
    ),
    WPX(
        code = "WPX",
        title = "Worldwide Parcel",
        subtitle = "VAT exempt shipment",
        vatRate = 0,
        suggestedGrossAmount = "150,00",
        fiscalVatId = "E",
    ),
    XEP(
        code = "XEP",
        title = "Export Parcel",
        subtitle = "VAT exempt export",
        vatRate = 0,
        suggestedGrossAmount = "132,00",
        fiscalVatId = "E",
    );

    fun calculateSummary(grossAmount: BigDecimal): AmountSummary {
        // Zero-rate services report the whole gross as taxable base and zero VAT.
        if (vatRate == 0) {
            val gross = grossAmount.scaleMoney()
            return AmountSummary(
                gross = gross,
                taxableBase = grossAmount.scaleMoney(),
                vatAmount = BigDecimal.ZERO.scaleMoney(),
                vatRate = vatRate,
            )
        }

        // For rate 19 the multiplier is 1.19; the unscaled divide by 100 is exact because any
        // integer percent gives a terminating decimal.
        val multiplier = BigDecimal.ONE
            .add(BigDecimal(vatRate).divide(BigDecimal(100)))
        // Net is rounded HALF_UP to two decimals, e.g. 119.00 / 1.19 = 100.00 and 89.50 / 1.19 =
        // 75.21.
        val net = grossAmount.divide(multiplier, 2, RoundingMode.HALF_UP)
        val gross = grossAmount.scaleMoney()
        // VAT is the remainder of gross minus rounded net, not rate times net, so both parts add
        // back to the gross: 89.50 − 75.21 = 14.29.
        val vat = (grossAmount - net).scaleMoney()

        return AmountSummary(
            gross = gross,
            taxableBase = net.scaleMoney(),
            vatAmount = vat,
            vatRate = vatRate,
        )
    }
}
