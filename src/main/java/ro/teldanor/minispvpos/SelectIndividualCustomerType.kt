/*
 * Turns a CustomerType callback into a no-argument function that selects Individual.
 */
package ro.teldanor.minispvpos

internal class SelectIndividualCustomerType(private val onCustomerTypeChanged: (CustomerType) -> Unit) : () -> Unit {
    override fun invoke() = onCustomerTypeChanged(CustomerType.Individual)
}
