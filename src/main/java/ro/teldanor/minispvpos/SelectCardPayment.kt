/*
 * Wraps the payment-method callback as a no-argument action that selects card.
 */
package ro.teldanor.minispvpos

internal class SelectCardPayment(
    private val onPaymentMethodChanged: (PaymentMethod) -> Unit
) : () -> Unit {
    override fun invoke() {
        onPaymentMethodChanged(PaymentMethod.Card)
    }
}
