/*
 * Payment choices, each pairing a display title with a numeric fiscal method id.
 */
package ro.teldanor.minispvpos

enum class PaymentMethod(val title: String, val fiscalMethodId: Int) {
    Cash("Cash", 0),
    Card("Card", 3)
}
