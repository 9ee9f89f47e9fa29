/*
 * Holds per-terminal settings with built-in defaults; summaryLabel joins cashier, POS number and
 * device model into one dot-separated display line.
 */
package ro.teldanor.minispvpos

data class AppSettings(
    val serverUrl: String = "https://cloud.shipping.example/api",
    val deviceIp: String = "172.30.23.251",
    val cashierName: String = "Ioana Marinescu",
    val posNumber: String = "RO-SP-01",
    val appModelType: String = "X30TR",
) {
    val summaryLabel: String
        get() = "$cashierName · $posNumber · $appModelType"
}
