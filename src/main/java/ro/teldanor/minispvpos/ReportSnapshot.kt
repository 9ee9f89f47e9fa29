/*
 * Immutable report totals, with counts as integers and money amounts held as strings.
 */
package ro.teldanor.minispvpos

data class ReportSnapshot(
    val salesCount: Int,
    val totalAmount: String,
    val cashAmount: String,
    val cardAmount: String,
    val invoiceCount: Int,
    val uniqueCustomerCount: Int
)
