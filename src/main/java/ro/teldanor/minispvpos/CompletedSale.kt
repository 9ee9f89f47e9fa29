/*
 * Holds one finished sale as immutable values, with money amounts kept as strings and the creation
 * time as epoch milliseconds.
 */
package ro.teldanor.minispvpos

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

data class CompletedSale(
    val id: String,
    val createdAtEpochMs: Long,
    val cashierName: String,
    val posNumber: String,
    val serviceCode: String,
    val serviceTitle: String,
    val awb: String,
    val amountGross: String,
    val taxableBase: String,
    val vatAmount: String,
    val paymentMethod: PaymentMethod,
    val invoiceRequired: Boolean,
    val customerName: String,
    val customerTaxId: String,
    val receiptNumber: String,
    val invoiceNumber: String?,
    val printStatus: String,
) {
    /**
     * Formats in the system default time zone with a Romanian locale, so epoch 0 read under UTC
     * yields 01.01.1970 00:00.
     */
    fun createdAtLabel(): String {
        return Instant.ofEpochMilli(createdAtEpochMs)
            .atZone(ZoneId.systemDefault())
            .format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm", Locale("ro", "RO")))
    }
}
