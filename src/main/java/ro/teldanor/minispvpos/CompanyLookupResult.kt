/*
 * Carries a looked-up company's fiscal code, name, VAT code, address and city.
 */
package ro.teldanor.minispvpos

data class CompanyLookupResult(
    val fiscalCode: String,
    val name: String,
    val vatCode: String,
    val address: String,
    val city: String,
)
