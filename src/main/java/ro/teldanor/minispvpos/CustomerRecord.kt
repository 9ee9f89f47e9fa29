/*
 * Stores one customer's identity, tax codes and address.
 */
package ro.teldanor.minispvpos

data class CustomerRecord(
    val uniqueKey: String,
    val type: CustomerType,
    val displayName: String,
    val taxId: String,
    val vatCode: String,
    val address: String,
    val city: String,
) {
    /**
     * Blank parts are dropped, so a blank address with city Cluj yields just Cluj.
     */
    val addressLabel: String
        get() = listOf(address, city).filter { it.isNotBlank() }.joinToString(", ")
}
