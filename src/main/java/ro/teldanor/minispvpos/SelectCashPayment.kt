/*
 * Wraps the payment-method callback as a no-argument action that selects cash.
 */
package ro.teldanor.minispvpos

internal class SelectCashPayment(
    private val onPaymentMethodChanged: (PaymentMethod) -> Unit
) : () -> Unit {
    override fun invoke() {
        onPaymentMethodChanged(PaymentMethod.Cash)
    }
}
