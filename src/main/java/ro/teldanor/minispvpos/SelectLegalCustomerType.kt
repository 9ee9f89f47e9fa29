/*
 * Turns a CustomerType callback into a no-argument function that selects Legal.
 */
package ro.teldanor.minispvpos

internal class SelectLegalCustomerType(private val onCustomerTypeChanged: (CustomerType) -> Unit) : () -> Unit {
    override fun invoke() = onCustomerTypeChanged(CustomerType.Legal)
}
