/*
 * Distinguishes legal entities from individuals, each carrying a readable title.
 */
package ro.teldanor.minispvpos

enum class CustomerType(val title: String) {
    Legal("Legal entity"),
    Individual("Individual"),
}
